/* Stand-in for the HMS network framework class restclient.RestClient (not served by any registry): the project's
   copies only pass it on to factories, so it has no members. */
package com.huawei.hms.framework.network.restclient;

public class RestClient {
}
