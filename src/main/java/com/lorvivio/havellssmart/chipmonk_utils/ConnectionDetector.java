package com.lorvivio.havellssmart.chipmonk_utils;

/**
 * Declared as a field by ConfigActivity; connectivity is checked through ui.utils.CheckInternet.
 */
public class ConnectionDetector {
}
