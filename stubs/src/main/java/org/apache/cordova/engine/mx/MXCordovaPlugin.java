/*
 * Small working replacement of the app's own plugin base (org.apache.cordova.engine.mx), written
 * from the project's callers: its plugins use nothing beyond the served CordovaPlugin.
 */
package org.apache.cordova.engine.mx;

import org.apache.cordova.CordovaPlugin;

public class MXCordovaPlugin extends CordovaPlugin {
}
