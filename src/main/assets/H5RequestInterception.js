/*
 * 由 HmSystemWebViewClient 在页面加载完成后注入一次：
 * 页面发出的非GET请求在发出前把 完整url 和 请求体 交给原生（H5RequestInterception.setRequestInfo），
 * 原生拦截这个请求时据此加上签名重新请求；vConsole 显示或隐藏时告诉原生（updateVConsoleDisplay）。
 */
(function () {
    if (window.__H5_REQUEST_INTERCEPTED || !window.H5RequestInterception) {
        return;
    }
    window.__H5_REQUEST_INTERCEPTED = true;

    function report(method, url, body) {
        if (!method || method.toUpperCase() === 'GET' || body === undefined || body === null) {
            return;
        }
        var fullUrl = new URL(url, location.href).href;
        var text = typeof body === 'string' ? body : JSON.stringify(body);
        H5RequestInterception.setRequestInfo(fullUrl, text);
    }

    var xhrOpen = XMLHttpRequest.prototype.open;
    var xhrSend = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method, url) {
        this.__method = method;
        this.__url = url;
        return xhrOpen.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function (body) {
        report(this.__method, this.__url, body);
        return xhrSend.apply(this, arguments);
    };

    if (window.fetch) {
        var originFetch = window.fetch;
        window.fetch = function (input, init) {
            var url = typeof input === 'string' ? input : input.url;
            var method = (init && init.method) || (typeof input === 'string' ? 'GET' : input.method);
            report(method, url, init && init.body);
            return originFetch.apply(this, arguments);
        };
    }

    // vConsole 创建实例时挂到 window.__VCONSOLE_INSTANCE，包一层 show/hide 报告显示状态
    var vConsole = window.__VCONSOLE_INSTANCE;
    Object.defineProperty(window, '__VCONSOLE_INSTANCE', {
        configurable: true,
        get: function () {
            return vConsole;
        },
        set: function (instance) {
            vConsole = instance;
            ['show', 'hide'].forEach(function (name) {
                var origin = instance && instance[name];
                if (typeof origin === 'function') {
                    instance[name] = function () {
                        H5RequestInterception.updateVConsoleDisplay(name === 'show');
                        return origin.apply(instance, arguments);
                    };
                }
            });
        }
    });
})();
