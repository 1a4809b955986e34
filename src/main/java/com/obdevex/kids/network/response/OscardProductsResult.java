/*
 * Reply listing product groups; each Data holds a name, a URL and a productpay list of Product.
 * Only Product is Parcelable, so a single product can be flattened into an Android Parcel. It has
 * no Parcel constructor; instead CREATOR creates an empty Product and fills its fields one by one.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OscardProductsResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public String productname;
        public String producturl;
        public List<OscardProductsResult.Product> productpay;
    }

    /**
     * Eleven string fields that are written and read in the same fixed order.
     */
    public static class Product implements Parcelable {
        public String productpayid;
        public String productname;
        public String productdec;
        public String money;
        public String producturl;
        public String productdownnum;
        public String productsize;
        public String productpicnum;
        public String iffree;
        public String ifbuy;
        public String orderid;

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the eleven strings in the order they are declared; createFromParcel must read
         * them back in that same order or the values land in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(productpayid);
            parcel.writeString(productname);
            parcel.writeString(productdec);
            parcel.writeString(money);
            parcel.writeString(producturl);
            parcel.writeString(productdownnum);
            parcel.writeString(productsize);
            parcel.writeString(productpicnum);
            parcel.writeString(iffree);
            parcel.writeString(ifbuy);
            parcel.writeString(orderid);
        }

        /**
         * Relies on the implicit no-argument constructor; any new field must also be read here at
         * the position where writeToParcel writes it.
         */
        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel parcel) {
                Product product = new Product();
                product.productpayid = parcel.readString();
                product.productname = parcel.readString();
                product.productdec = parcel.readString();
                product.money = parcel.readString();
                product.producturl = parcel.readString();
                product.productdownnum = parcel.readString();
                product.productsize = parcel.readString();
                product.productpicnum = parcel.readString();
                product.iffree = parcel.readString();
                product.ifbuy = parcel.readString();
                product.orderid = parcel.readString();
                return product;
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }
}
