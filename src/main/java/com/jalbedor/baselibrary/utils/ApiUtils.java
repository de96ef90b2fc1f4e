package com.jalbedor.baselibrary.utils;

public class ApiUtils {
    // Sends an event; a success also resends the cached failed reports
    public static void report(String event) {
        new SmReport().report(event, true);
    }
}
