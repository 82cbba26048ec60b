/*
 * Holds the indoor-unit list of a central multi-split controller. Each IDU carries its name,
 * numeric id, serial and the serial of the outdoor unit it belongs to, so indoor units can be
 * grouped by oduSn. All fields are private with paired accessors and stay null or zero until set.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind.bean;

import java.util.List;

/**
 * @Description: 中控小多联信息，来自getZkxdl返回的result
 */
public class XdlCatInfo {
    //室内机列表
    private List<IDU> idu;

    public void setIdu(List<IDU> idu) {
        this.idu = idu;
    }

    public List<IDU> getIdu() {
        return idu;
    }

    /**
     * 室内机
     */
    public static class IDU {
        //室内机名称
        private String name;

        //室内机设备id
        private int iduId;

        //室内机sn
        private String iduSn;

        //所属外机sn
        private String oduSn;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * iduId is a primitive int, so an absent value reads as 0 rather than null.
         */
        public void setIduId(int iduId) {
            this.iduId = iduId;
        }

        public int getIduId() {
            return iduId;
        }

        public void setIduSn(String iduSn) {
            this.iduSn = iduSn;
        }

        public String getIduSn() {
            return iduSn;
        }

        public void setOduSn(String oduSn) {
            this.oduSn = oduSn;
        }

        public String getOduSn() {
            return oduSn;
        }
    }
}
