/*
 * 页面与原生的桥（原生为 Cordova 10 的 SystemWebView）：
 * cordova.exec(success, fail, service, action, args) 经 _cordovaNative.exec 交给原生插件，
 * 原生的回复经 cordova.callbackFromNative 回到 success / fail。
 */
(function () {
    if (window.cordova) {
        return;
    }
    var EVAL_BRIDGE_MODE = 3; // 原生用 evaluateJavascript 执行 cordova.callbackFromNative(...) 回复
    var bridgeSecret = -1;
    var callbackSeq = Math.floor(Math.random() * 1000000000);
    var callbacks = {};

    // 每个页面加载后先取桥密钥，同时告诉原生回复方式
    function initBridge() {
        bridgeSecret = +prompt('', 'gap_init:' + EVAL_BRIDGE_MODE);
    }

    // 回复的内容：s字符串 t/f布尔 N空 n数字，其余为JSON
    function decodePayload(text) {
        switch (text.charAt(0)) {
            case 's': return text.slice(1);
            case 't': return true;
            case 'f': return false;
            case 'N': return null;
            case 'n': return +text.slice(1);
            default: return JSON.parse(text);
        }
    }

    // exec 同步带回的回复："长度 消息" 依次排列，末尾 * 表示还有未取的
    function processMessages(packed) {
        while (packed && packed !== '*') {
            var space = packed.indexOf(' ');
            var length = +packed.slice(0, space);
            if (space < 0 || isNaN(length)) {
                return;
            }
            var message = packed.substr(space + 1, length);
            packed = packed.slice(space + 1 + length);
            if (message.charAt(0) === 'J') {
                (0, eval)(message.slice(1));
                continue;
            }
            // [S|F][keepCallback][status] callbackId payload
            var statusEnd = message.indexOf(' ', 2);
            var idEnd = message.indexOf(' ', statusEnd + 1);
            cordova.callbackFromNative(message.slice(statusEnd + 1, idEnd), message.charAt(0) === 'S',
                +message.slice(2, statusEnd), [decodePayload(message.slice(idEnd + 1))], message.charAt(1) === '1');
        }
        if (packed === '*') {
            setTimeout(pollOnce, 0);
        }
    }

    function pollOnce() {
        processMessages(_cordovaNative.retrieveJsMessages(bridgeSecret, false));
    }

    window.cordova = {
        callbackStatus: {NO_RESULT: 0, OK: 1},

        exec: function (success, fail, service, action, args) {
            if (bridgeSecret < 0) {
                initBridge();
            }
            var callbackId = service + callbackSeq++;
            if (success || fail) {
                callbacks[callbackId] = {success: success, fail: fail};
            }
            processMessages(_cordovaNative.exec(bridgeSecret, service, action, callbackId, JSON.stringify(args || [])));
        },

        callbackFromNative: function (callbackId, isSuccess, status, args, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            if (isSuccess && status === cordova.callbackStatus.OK) {
                callback.success && callback.success.apply(null, args);
            } else if (!isSuccess) {
                callback.fail && callback.fail.apply(null, args);
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
        },

        // 原生一次回复过多时要求页面再取一次
        require: function (id) {
            return {pollOnce: pollOnce};
        }
    };

    document.addEventListener('DOMContentLoaded', function () {
        initBridge();
        document.dispatchEvent(new Event('deviceready'));
    });
})();
