// Stand-in for the UMeng app-update SDK: update details (none are ever returned).
package com.umeng.update;

public class UpdateResponse {
}
