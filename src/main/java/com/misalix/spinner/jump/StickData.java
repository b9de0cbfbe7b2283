/*
 * Holds a stick's type, colour and width as plain fields.
 */
package com.misalix.spinner.jump;

public class StickData{
    int type;
    int color;
    int stick_width;
}
