/* Stand-in for the user centre that com.syvovio.superapp.usercenter.UserCenter calls: a plain sign-in service that
   answers from CloudState's accounts. On the signed app server (sendUserCenterCode and cuc/userSystem/...): SMS
   codes, SMS, one-key, period-code and WeChat login, WeChat binding by SMS code, one-key token or for the logged-in
   user; "1000" with the login data, 3007 for a wrong SMS code, 6005 when the period code no longer matches, 1001 with
   data.openId for a WeChat account bound to no phone. On the TEA-encrypted newUserCenter actions: password login
   (0x3000 no account, 0x2004 wrong password), checkSmsCode, checkPhone (0x1012 registered), register and
   resetPassword (0x0044 wrong code), and for the logged-in user bindPhone, nickname and logout; plus the PUT at
   each presigned avatar URL. Every login issues fresh tokens. SMS codes go to CloudState's inbox; WeChat codes and
   one-key tokens come from CloudState's hooks. */
package standin.cloud;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import javaTEA.tea;
import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.User;

class UserRoutes {
    static final String USER_CENTER = "gateway-server.example/gateway/user/api/newUserCenter/";
    static final String AVATAR_HOST = "avatar.usercloud.example/";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(CloudServer s) {
        api(s, "sendUserCenterCode", UserRoutes::sendCode);
        api(s, "cuc/userSystem/loginBySmsCode", UserRoutes::loginBySmsCode);
        api(s, "cuc/userSystem/loginByOneKey", UserRoutes::loginByOneKey);
        api(s, "cuc/userSystem/loginByToken", UserRoutes::loginByToken);
        api(s, "cuc/userSystem/loginByWechat", UserRoutes::loginByWechat);
        api(s, "cuc/userSystem/bindWechatByPhone", UserRoutes::bindWechatByPhone);
        api(s, "cuc/userSystem/bindWechatByOneKey", UserRoutes::bindWechatByOneKey);
        api(s, "cuc/userSystem/bindWechat", NetRoutes.loggedIn(UserRoutes::bindWechat));

        s.route(USER_CENTER + "login", open(UserRoutes::login));
        s.route(USER_CENTER + "checkSmsCode", open(UserRoutes::checkSmsCode));
        s.route(USER_CENTER + "checkPhone", open(UserRoutes::checkPhone));
        s.route(USER_CENTER + "resetPassword", open(UserRoutes::resetPassword));
        s.route(USER_CENTER + "register", open(UserRoutes::registerAccount));
        s.route(USER_CENTER + "bindPhone", NetRoutes.tea(locked(UserRoutes::bindPhone)));
        s.route(USER_CENTER + "nickname", NetRoutes.tea(locked(UserRoutes::nickname)));
        s.route(USER_CENTER + "logout", NetRoutes.tea(locked(UserRoutes::logout)));
        // NetRoutes' presigned, and a PUT route for each URL it hands out
        s.route(USER_CENTER + "presigned", NetRoutes.tea((call, body, user) -> presigned(s, call, body, user)));
    }

    static void api(CloudServer s, String action, NetRoutes.Action handler) {
        NetRoutes.api(s, action, locked(handler));
    }

    static NetRoutes.Action locked(NetRoutes.Action handler) {
        return (call, body, user) -> {
            synchronized (call.state) {
                return handler.handle(call, body, user);
            }
        };
    }

    /** User-centre route of a not-logged-in action: TEA hex in and out like NetRoutes.tea, without cid and token. */
    static CloudServer.Handler open(NetRoutes.Action handler) {
        NetRoutes.Action action = locked(handler);
        return call -> {
            byte[] key = NetRoutes.TEA_KEY.getBytes(StandardCharsets.UTF_8);
            String plain = tea.hex_de(call.body.trim(), key, NetRoutes.TEA_ROUNDS);
            JSONObject body = plain == null ? new JSONObject() : new JSONObject(plain);
            Object answer = action.handle(call, body, null);
            return "\"" + tea.hex_en(answer.toString().getBytes(StandardCharsets.UTF_8), key, NetRoutes.TEA_ROUNDS) + "\"";
        };
    }

    // ---- app server ----

    static Object sendCode(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        call.state.smsCodes.put(phone, code);
        CloudState.deliverSms(phone, code);
        return CloudServer.reply("1000", "验证码已发送");
    }

    static Object loginBySmsCode(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        if (!smsCodeOk(call.state, phone, body.optString("smsCode"))) {
            return CloudServer.reply("3007", "验证码错误");
        }
        User u = call.state.userByPhone(phone);
        return loginData(call.state, u != null ? u : call.state.newUser(phone));
    }

    static Object loginByOneKey(Call call, JSONObject body, User user) throws Exception {
        String phone = CloudState.takeOneKeyToken(body.optString("token"));
        if (phone == null) {
            return CloudServer.reply("3008", "一键登录校验失败");
        }
        User u = call.state.userByPhone(phone);
        return loginData(call.state, u != null ? u : call.state.newUser(phone));
    }

    static Object loginByToken(Call call, JSONObject body, User user) throws Exception {
        User u = call.state.users.get(body.optString("cid"));
        if (u == null || u.periodToken == null || !u.periodToken.equals(body.optString("periodToken"))) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        return loginData(call.state, u);
    }

    static Object loginByWechat(Call call, JSONObject body, User user) throws Exception {
        String openId = CloudState.takeWechatCode(body.optString("code"));
        if (openId == null) {
            return CloudServer.reply("3009", "微信授权失败");
        }
        User u = call.state.userByOpenId(openId);
        if (u == null) {
            return CloudServer.reply("1001", "微信未绑定手机号").put("data", new JSONObject().put("openId", openId));
        }
        return loginData(call.state, u);
    }

    static Object bindWechatByPhone(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        if (!smsCodeOk(call.state, phone, body.optString("smsCode"))) {
            return CloudServer.reply("3007", "验证码错误");
        }
        return bindAndLogin(call.state, phone, body.optString("openId"));
    }

    static Object bindWechatByOneKey(Call call, JSONObject body, User user) throws Exception {
        String phone = CloudState.takeOneKeyToken(body.optString("token"));
        if (phone == null) {
            return CloudServer.reply("3008", "一键登录校验失败");
        }
        return bindAndLogin(call.state, phone, body.optString("openId"));
    }

    /** The logged-in user (token header) binds the WeChat account that authorized code. */
    static Object bindWechat(Call call, JSONObject body, User user) throws Exception {
        String openId = CloudState.takeWechatCode(body.optString("code"));
        if (openId == null) {
            return CloudServer.reply("3009", "微信授权失败");
        }
        user.openId = openId;
        return CloudServer.reply("1000", "绑定成功");
    }

    private static JSONObject bindAndLogin(CloudState state, String phone, String openId) throws Exception {
        User u = state.userByPhone(phone);
        if (u == null) {
            u = state.newUser(phone);
        }
        u.openId = openId;
        return loginData(state, u);
    }

    /** "1000" and the login data the app keeps (UserInfo), with fresh tokens. */
    private static JSONObject loginData(CloudState state, User u) throws Exception {
        state.newTokens(u);
        return CloudServer.reply("1000", "登录成功").put("data", new JSONObject().put("cid", u.cid)
                .put("token", u.token).put("deviceToken", u.deviceToken).put("secat", u.secat)
                .put("secrt", u.secrt).put("seExpireTime", u.seExpireTime).put("periodToken", u.periodToken)
                .put("phone", u.phone).put("userName", u.userName).put("nickName", u.nickName)
                .put("iconURL", u.iconURL).put("syvoVioOpenId", voiceOpenId(u)).put("syvoVioUserToken", u.token));
    }

    /** The account's id at the TV voice service, which the TV binds to (TvRoutes). */
    static String voiceOpenId(User u) {
        return "ov" + u.cid;
    }

    // ---- user centre (TEA) ----

    static Object login(Call call, JSONObject body, User user) throws Exception {
        User u = call.state.userByPhone(body.optString("phone"));
        if (u == null) {
            return CloudServer.reply("0x3000", "账号不存在");
        }
        if (u.password == null || !u.password.equals(body.optString("password"))) {
            return CloudServer.reply("0x2004", "密码错误");
        }
        call.state.newTokens(u);
        return CloudServer.reply("0x0000", "登录成功").put("data", new JSONObject().put("cid", u.cid)
                .put("userToken", u.token).put("devCenterToken", u.deviceToken).put("secat", u.secat)
                .put("secrt", u.secrt).put("seExpireTime", u.seExpireTime).put("phone", u.phone)
                .put("userName", u.userName).put("nickname", u.nickName).put("iconURL", u.iconURL)
                .put("syvoVioOpenId", voiceOpenId(u)).put("syvoVioUserToken", u.token));
    }

    static Object checkSmsCode(Call call, JSONObject body, User user) throws Exception {
        return smsCodeOk(call.state, body.optString("phone"), body.optString("smsCode"))
                ? CloudServer.reply("0x0000", "验证码正确") : CloudServer.reply("0x0044", "验证码错误");
    }

    static Object checkPhone(Call call, JSONObject body, User user) throws Exception {
        return call.state.userByPhone(body.optString("phone")) != null
                ? CloudServer.reply("0x1012", "手机号已注册") : CloudServer.reply("0x0000", "手机号未注册");
    }

    static Object resetPassword(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        String password = body.optString("password");
        if (!smsCodeOk(call.state, phone, body.optString("smsCode"))) {
            return CloudServer.reply("0x0044", "验证码错误");
        }
        User u = call.state.userByPhone(phone);
        if (u == null) {
            return CloudServer.reply("0x3000", "账号不存在");
        }
        u.password = password;
        return CloudServer.reply("0x0000", "设置密码成功");
    }

    static Object registerAccount(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        String password = body.optString("password");
        if (!smsCodeOk(call.state, phone, body.optString("smsCode"))) {
            return CloudServer.reply("0x0044", "验证码错误");
        }
        if (call.state.userByPhone(phone) != null) {
            return CloudServer.reply("0x1012", "手机号已注册");
        }
        call.state.newUser(phone).password = password;
        return CloudServer.reply("0x0000", "注册成功");
    }

    static Object bindPhone(Call call, JSONObject body, User user) throws Exception {
        String phone = body.optString("phone");
        if (call.state.userByPhone(phone) != null) {
            return CloudServer.reply("0x1012", "手机号已注册");
        }
        if (!smsCodeOk(call.state, phone, body.optString("smsCode"))) {
            return CloudServer.reply("0x0044", "验证码错误");
        }
        user.phone = phone;
        return CloudServer.reply("0x0000", "绑定成功");
    }

    static Object nickname(Call call, JSONObject body, User user) throws Exception {
        user.nickName = body.optString("nickName");
        return CloudServer.reply("0x0000", "修改成功");
    }

    static Object logout(Call call, JSONObject body, User user) throws Exception {
        call.state.newTokens(user);
        return CloudServer.reply("0x0000", "退出成功");
    }

    static Object presigned(CloudServer s, Call call, JSONObject body, User user) throws Exception {
        JSONObject answer = (JSONObject) NetRoutes.presigned(call, body, user);
        String key = answer.getJSONObject("data").getString("key");
        s.route(AVATAR_HOST + key, put -> "PUT".equals(put.method) ? "" : null);
        return answer;
    }

    /** Whether code is the last SMS code sent to phone. */
    private static boolean smsCodeOk(CloudState state, String phone, String code) {
        return code != null && code.equals(state.smsCodes.get(phone));
    }
}
