/*
 * Declares an empty view class that holds no fields or methods.
 */
package com.torvero.youke_android_client.view;

public class DeleteDialog {

}
