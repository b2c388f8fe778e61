/*
 * Main screen: a NavDraw subclass that adds no members of its own.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

public class MainActivity extends NavDraw {


}
