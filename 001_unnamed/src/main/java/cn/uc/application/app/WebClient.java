package cn.uc.application.app;

import unnamed.AppController;

public class WebClient {

    public static AppController controller;
}
