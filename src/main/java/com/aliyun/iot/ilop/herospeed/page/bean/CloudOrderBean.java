/*
 * Tree of cloud storage order data. The outer bean holds a free-storage flag, an end time and a
 * CommodityList, which keeps event and stream lists of LifeCycleBean. Each LifeCycleBean holds
 * ServiceCycleBean entries, and each of those holds one InfoBean with commodity fields, a list of
 * Price values and a separate currentPrices slot. Each toString prints its children, so printing
 * the outer bean prints the whole tree. The selection flags and currentPrices are left out of
 * every toString.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Cloud storage order data. The inner classes are non-static, so each instance is tied to an outer
 * object, and all of them are Serializable along with the outer class.
 */
public class CloudOrderBean implements Serializable {

    public boolean free_cloud_storage;
    public long end_time;
    /**
     * May be null; toString then prints "null" for it.
     */
    public CommodityList commodity_list;


    @Override
    public String toString() {
        return "CloudOrderBean{" +
                "free_cloud_storage=" + free_cloud_storage +
                ", end_time=" + end_time +
                ", commodity_list=" + commodity_list +
                '}';
    }

    /**
     * Being an inner class, it is built through an outer instance, as order.new CommodityList().
     */
    public class CommodityList implements Serializable {

        public List<LifeCycleBean> event;
        public List<LifeCycleBean> stream;

        @Override
        public String toString() {
            return "CommodityList{" +
                    "event=" + event +
                    ", stream=" + stream +
                    '}';
        }
    }

    public class LifeCycleBean implements Serializable {
        public List<ServiceCycleBean> list;
        /**
         * Selection flag, false by default; serialized with the rest, but not printed by toString.
         */
        public boolean lifeChoose = false;
        public String life_cycle_name;

        @Override
        public String toString() {
            return "LifeCycleBean{" +
                    "life_cycle_name='" + life_cycle_name + '\'' +
                    ", list=" + list +
                    '}';
        }
    }

    public class ServiceCycleBean implements Serializable {
        public InfoBean info;
        /**
         * Selection flag for one service cycle, false by default and left out of toString.
         */
        public boolean serviceChoose = false;
        public String service_cycle_name;

        @Override
        public String toString() {
            return "ServiceCycleBean{" +
                    "service_cycle_name='" + service_cycle_name + '\'' +
                    ", info=" + info +
                    '}';
        }
    }

    public class InfoBean implements Serializable {

        public String service_cycle;
        public String commodity_name;
        public String life_cycle;
        public String c_id;
        public List<Price> prices;
        /**
         * Held apart from the prices list and not printed by toString.
         */
        public Price currentPrices;

        @Override
        public String toString() {
            return "InfoBean{" +
                    "c_id='" + c_id + '\'' +
                    ", commodity_name='" + commodity_name + '\'' +
                    ", life_cycle='" + life_cycle + '\'' +
                    ", service_cycle='" + service_cycle + '\'' +
                    ", prices=" + prices +
                    '}';
        }
    }

    public class Price implements Serializable {

        /**
         * The amount is kept as a String, with its currency beside it.
         */
        public String price;
        public String currency;

        @Override
        public String toString() {
            return "Price{" +
                    "price='" + price + '\'' +
                    ", currency='" + currency + '\'' +
                    '}';
        }
    }
}
