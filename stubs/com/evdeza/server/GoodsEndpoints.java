/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 */
package com.evdeza.server;

class GoodsEndpoints {

    static void register(final BackendServer server) {
    }
}
