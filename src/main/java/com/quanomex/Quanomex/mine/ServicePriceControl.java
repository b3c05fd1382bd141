/*
 * Service price entry: a state value and its list of prices.
 */
package com.quanomex.Quanomex.mine;

import java.util.List;

public class ServicePriceControl {
    public int dnState;

    public List<Integer> dnPriceList;
}
