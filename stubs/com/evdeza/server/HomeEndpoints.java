/*
 * Stand-in backend (see BackendServer): the endpoints of one area of the app.
 */
package com.evdeza.server;

class HomeEndpoints {

    static void register(final BackendServer server) {
    }
}
