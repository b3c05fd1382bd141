/*
 * Request body holding service price settings, keyed by string, starting empty.
 */
package com.quanomex.Quanomex.mine;

import java.util.HashMap;
import java.util.Map;

public class ServicePriceBean {

    public Map<String,ServicePriceControl> priceData;

    public ServicePriceBean(){
        priceData = new HashMap<>();
    }
}
