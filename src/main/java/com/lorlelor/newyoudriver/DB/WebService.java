/*
 * Holds the server's base addresses and the driver endpoint path names as public static strings.
 */
package com.lorlelor.newyoudriver.DB;

public class WebService {
    //MY SERVER WEBSITE
    public static String ImgPath = "https://appserver.example/";
    public static String ServerUrl = "https://appserver.example/app/driver/";

    /**
     * Each name is a bare path segment with no leading slash, so it can follow ServerUrl, which
     * already ends in one.
     */
    public static String sendOTP = "send_otp";
    public static String resendOTP = "resend_otp";
    public static String register = "register_user";
    public static String login = "login";
    public static String DutyStatus = "save_driver_duty_status";
    public static String AcceptRide = "save_driver_booking_details";
    public static String RideStatus = "save_driver_ride_status";
}
