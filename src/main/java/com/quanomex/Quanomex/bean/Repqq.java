/*
 * Declares an empty class with no fields or methods.
 */
package com.quanomex.Quanomex.bean;

public class Repqq {
}
