/* Stand-in for the vivo push SDK (com.vivo.push.d): the notification-guide request sent to the push service. */
package com.vivo.push.d;

final class a {
    final g params;

    a(g params) {
        this.params = params;
    }
}
