package com.transsion.palmsdk;

public class PalmConstants {

    /**
     * 1、开发环境
     * 2、测试环境
     * 其他、正式环境
     */
    public static int SERVER_MODE = 3;
}
