/*
 * Keeps one shared registry of RequestListener lists keyed by RequestType and passes each request
 * outcome to every listener in the matching list. Registration and removal run under the instance
 * lock. The two dispatch methods copy the list under that lock, call the listeners outside it, and
 * then call the optional per-request listener last.
 */
package com.elvalio.net;

import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.ResponseWrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 监听管理者
 * 请求的队列管理
 * Request的各返回结果将交由该类处理
 */


public class NetRequestLisenerManager {
    private static NetRequestLisenerManager s_this;

    private NetRequestLisenerManager() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static NetRequestLisenerManager getInstance() {
        if (s_this == null) {
            s_this = new NetRequestLisenerManager();
        }
        return s_this;
    }

    /**
     * Holds one list per RequestType, created on the first registration for that type. No shown
     * code removes a key, so a type whose listeners were all unregistered keeps an empty list.
     * Each shown access holds this instance's monitor.
     */
    Map<RequestType, List<RequestListener>> listenerMap = new HashMap<RequestType, List<RequestListener>>();

    /**
     * 为某类请求注册监听
     *
     * @param listener
     * @param type
     */
    public synchronized void registerRequestListener(RequestListener listener, RequestType type) {
        // Nothing checks for duplicates, so a listener registered twice for a type is stored twice
        // and is then called twice for each outcome.
        if (listenerMap.containsKey(type)) {
            listenerMap.get(type).add(listener);
        } else {
            List<RequestListener> list = new LinkedList<RequestListener>();
            list.add(listener);
            listenerMap.put(type, list);
        }
    }

    public synchronized boolean unRegisterRequestListener(RequestListener listener, RequestType type) {
        // Returns true whenever the type has a list, even if the listener was not in it.
        // LinkedList.remove drops only the first matching entry, so a listener registered twice
        // needs two calls to remove it.
        if (listenerMap.containsKey(type)) {
            listenerMap.get(type).remove(listener);
            return true;
        }
        return false;
    }

    /**
     * Iterates over a copy taken under the lock, so registering or unregistering during this loop
     * does not disturb it. Registered listeners are notified before the per-request
     * one.
     */
    public void onRequestFailure(RequestType requestType, RequestListener l) {
        List<RequestListener> list = null;
        synchronized (this) {
            if (listenerMap.containsKey(requestType)) {
                list = new LinkedList<RequestListener>(listenerMap.get(requestType));
            }
        }
        if (list != null) {
            for (RequestListener requestListener : list) {
                requestListener.onErrorResponse();
            }
        }
        if (l != null) {
            l.onErrorResponse();
        }
    }

    public void onRequestSucces(ResponseWrapper responseModel, RequestListener l) {
        List<RequestListener> list = null;
        synchronized (this) {
            // The listeners are chosen by the type the response itself carries, so responseModel
            // is dereferenced here and a null one throws before any listener is called.
            if (listenerMap.containsKey(responseModel.getRequestType())) {
                list = new LinkedList<RequestListener>(listenerMap.get(responseModel.getRequestType()));
            }
        }
        if (list != null) {
            for (RequestListener requestListener : list) {
                requestListener.onResponse(responseModel);
            }
        }
        if (l != null) {
            l.onResponse(responseModel);
        }
    }

}
