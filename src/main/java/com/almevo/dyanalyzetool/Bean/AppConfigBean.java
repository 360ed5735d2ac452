/*
 * Holds the app's config answer, whose data key is parsed by Gson into a DataBean with one String
 * field per JSON key of the same name. DataBean is Parcelable so it can travel as an Intent extra.
 * It parcels itself as one Gson JSON string, and CREATOR parses that string back, so adding a
 * field needs no change to the parcel code.
 */
package com.almevo.dyanalyzetool.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class AppConfigBean {

    /**
     * Gson fills this from the answer's top-level data key, and leaves it null when that key is
     * absent.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Parcelable {

        /**
         * Every flag, count and number stays a String exactly as the JSON gives it, and a key
         * missing from the JSON leaves its field null.
         */
        private String close;
        private String control_open;
        private String alert_content;
        private String share_count;
        private String is_alert;
        private String is_alert_cancel;
        private String group_qq;
        private String cs_qq;
        private String share_content;
        private String home_url;
        private String notice;
        private String ad_image1;
        private String ad_url1;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole bean goes in as a single string, so createFromParcel must read back
            // exactly one string. Default Gson leaves null fields out, and they come back null.
            dest.writeString(new Gson().toJson(this));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                // This reverses writeToParcel by parsing the one JSON string into a new DataBean
                // rather than filling fields in place.
                return new Gson().fromJson(in.readString(), DataBean.class);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getClose() {
            return close;
        }

        public String getControl_open() {
            return control_open;
        }

        public String getAlert_content() {
            return alert_content;
        }

        public String getShare_count() {
            return share_count;
        }

        public String getIs_alert() {
            return is_alert;
        }

        public String getIs_alert_cancel() {
            return is_alert_cancel;
        }

        public String getGroup_qq() {
            return group_qq;
        }

        public String getCs_qq() {
            return cs_qq;
        }

        public String getShare_content() {
            return share_content;
        }

        public String getHome_url() {
            return home_url;
        }

        public String getNotice() {
            return notice;
        }

        public String getAd_image1() {
            return ad_image1;
        }

        public String getAd_url1() {
            return ad_url1;
        }
    }
}
