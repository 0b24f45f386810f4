/*
 * Stand-in for the banner SDK's AdRequest: an ad service is not rebuilt here.
 */
package com.google.ads;

/**
 * This class holds no targeting or test settings, unlike the SDK's AdRequest.
 */
public class AdRequest {
}
