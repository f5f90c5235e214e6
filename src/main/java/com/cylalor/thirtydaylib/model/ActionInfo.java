/*
 * Plain serializable record of one exercise action, so lists of it can be put in intent extras.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * 一个动作：id也是动作名称、介绍和视频数组的下标
 */
public class ActionInfo implements Serializable {
    public int id;
    public String name;
    /**
     * "s"表示按秒计时，其他按次数
     */
    public String unit;
    public String imageDir;
}
