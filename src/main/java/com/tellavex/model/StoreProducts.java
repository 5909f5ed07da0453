/*
 * Holds a status code and a list of store products, and answers sold-out queries by product id.
 * Each StoreProduct compares by value over all five of its string fields, and hashCode uses the
 * same fields, so equal products hash alike in sets and maps.
 */
package com.tellavex.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

public class StoreProducts {

    private int status;
    private List<StoreProduct> list;

    public List<StoreProduct> getList() {
        return list;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Scans list in order and stops at the first product whose id matches; TextUtils.equals treats
     * two nulls as equal. The result is whether that product's button_type is the literal "200".
     * For example, id "A" with button_type "200" gives true, and with "100" it gives false. The
     * list must be non-null or the loop throws.
     */
    public boolean isSoldOut(String product_id){
        for (StoreProduct store:list){
            if(TextUtils.equals(product_id, store.product_id)){
                return TextUtils.equals(store.button_type, "200");
            }
        }

        // An id that matches no product, or an empty list, counts as sold out.
        return true;
    }

    public static class StoreProduct {

        private String product_id;
        private String product_name;
        private String display_order;
        private String product_type;
        private String button_type;

        public String getButton_type() {
            return button_type;
        }

        public void setButton_type(String button_type) {
            this.button_type = button_type;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            StoreProduct that = (StoreProduct) obj;
            return Objects.equals(product_id, that.product_id)
                    && Objects.equals(product_name, that.product_name)
                    && Objects.equals(display_order, that.display_order)
                    && Objects.equals(product_type, that.product_type)
                    && Objects.equals(button_type, that.button_type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(product_id, product_name, display_order, product_type, button_type);
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getDisplay_order() {
            return display_order;
        }

        public String getProduct_type() {
            return product_type;
        }
    }
}
