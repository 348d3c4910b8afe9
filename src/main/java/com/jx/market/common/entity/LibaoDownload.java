/*
 * Serializable description of one gift-pack download offer, parsed from JSON with each field bound
 * to a key of the same name. It carries an id and name, two int amounts, a channel that
 * Libao.getDownLoad matches against, payment texts, two URLs, and several int settings and time
 * values; beyond getters and setters its only behaviour is toString.
 */
package com.jx.market.common.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 礼包下载信息
 */
public class LibaoDownload implements Serializable{
    /**
     * A fixed version id keeps serialized copies readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id is kept as a String, unlike the int appid in Libao, so comparing the two needs a
     * conversion.
     */
    @JSONField(name = "id")
    private String id;
    /**
     * price and cost are plain ints with no unit or currency stated here; they are kept exactly as
     * parsed.
     */
    @JSONField(name = "price")
    private int price;
    @JSONField(name = "cost")
    private int cost;
    @JSONField(name = "name")
    private String name;
    /**
     * Compared with equals in Libao.getDownLoad, so it must match the requested channel name
     * exactly, and an entry whose channel is our serves as the fallback.
     */
    @JSONField(name = "channel")
    private String channel;
    @JSONField(name = "home")
    private int home;
    @JSONField(name = "cate")
    private int cate;
    @JSONField(name = "click")
    private int click;
    @JSONField(name = "paytip")
    private String paytip;
    @JSONField(name = "paytitle")
    private String paytitle;
    @JSONField(name = "paydesc")
    private String paydesc;
    @JSONField(name = "paybg")
    private String paybg;
    /**
     * chargeurl and activeurl are stored as strings and are neither checked nor parsed here.
     */
    @JSONField(name = "chargeurl")
    private String chargeurl;
    @JSONField(name = "activeurl")
    private String activeurl;
    @JSONField(name = "readtime")
    private int readtime;
    /**
     * broadcast and broadcast_ex are separate ints with no relation enforced between them.
     */
    @JSONField(name = "broadcast")
    private int broadcast;
    @JSONField(name = "broadcast_ex")
    private int broadcast_ex;
    @JSONField(name = "sound")
    private int sound;
    /**
     * begintime and endtime are ints with no unit or time zone stated here, and nothing in this
     * class compares them.
     */
    @JSONField(name = "begintime")
    private int begintime;
    @JSONField(name = "endtime")
    private int endtime;

    public int getBegintime() {
        return begintime;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getHome() {
        return home;
    }

    public void setHome(int home) {
        this.home = home;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public String getPaytip() {
        return paytip;
    }

    public void setPaytip(String paytip) {
        this.paytip = paytip;
    }

    public String getPaytitle() {
        return paytitle;
    }

    public void setPaytitle(String paytitle) {
        this.paytitle = paytitle;
    }

    public String getPaydesc() {
        return paydesc;
    }

    public void setPaydesc(String paydesc) {
        this.paydesc = paydesc;
    }

    public String getPaybg() {
        return paybg;
    }

    public void setPaybg(String paybg) {
        this.paybg = paybg;
    }


    public String getChargeurl() {
        return chargeurl;
    }

    public void setChargeurl(String chargeurl) {
        this.chargeurl = chargeurl;
    }

    public String getActiveurl() {
        return activeurl;
    }

    public void setActiveurl(String activeurl) {
        this.activeurl = activeurl;
    }

    public int getReadtime() {
        return readtime;
    }

    public void setReadtime(int readtime) {
        this.readtime = readtime;
    }

    public int getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(int broadcast) {
        this.broadcast = broadcast;
    }

    public int getBroadcast_ex() {
        return broadcast_ex;
    }

    public void setBroadcast_ex(int broadcast_ex) {
        this.broadcast_ex = broadcast_ex;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    /**
     * Leaves out broadcast_ex, begintime and endtime, so log lines built from it will not show
     * those three values.
     */
    @Override
    public String toString() {
        return "LibaoDownload{" +
                "id='" + id + '\'' +
                ", price=" + price +
                ", cost=" + cost +
                ", name='" + name + '\'' +
                ", channel='" + channel + '\'' +
                ", home=" + home +
                ", cate=" + cate +
                ", click=" + click +
                ", paytip='" + paytip + '\'' +
                ", paytitle='" + paytitle + '\'' +
                ", paydesc='" + paydesc + '\'' +
                ", paybg='" + paybg + '\'' +
                ", chargeurl='" + chargeurl + '\'' +
                ", activeurl='" + activeurl + '\'' +
                ", readtime=" + readtime +
                ", broadcast=" + broadcast +
                ", sound=" + sound +
                '}';
    }
}
