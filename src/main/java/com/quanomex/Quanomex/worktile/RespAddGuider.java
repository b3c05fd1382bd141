/*
 * Class with no fields, so an instance of it can hold no reply data.
 */
package com.quanomex.Quanomex.worktile;

public class RespAddGuider {

}
