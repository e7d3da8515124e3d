/*
 * Process-wide mutable state kept in public static fields that any class can read or overwrite.
 * The values start empty or zero on every process start and are not stored anywhere.
 */
package com.lorlelor.newyoudriver.DB;

public class Values {

    public static String isWhichFrag = "";
    public static String TOKEN = "";
    public static String Pwd = "";
    public static String phone = "";
    /**
     * DialogNetworkError sends the user to HomeActivity when this is above zero, and to
     * ActivitySplash otherwise.
     */
    public static Integer UserID = 0;
    public static Integer OrderID = 0;


    public static  double latitude = 00.000000;
    public static double longitude = 00.000000;

    public static String FragLogin = "FragLogin";
    public static String FragNewOrders = "FragNewOrders";
    public static String FragPendingOrders = "FragPendingOrders";
    public static String FragCompletedOrders = "FragCompletedOrders";
    public static String FragMyHistory = "FragMyHistory";


    public static Integer PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static Boolean isTablet = false;
    public static Boolean hasCamera = false;
    public static Boolean hasSDCard = false;
    public static Boolean isDeviceHaveCall = false;


}
