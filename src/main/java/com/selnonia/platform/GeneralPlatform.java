/*
 * Lazily made singleton that opens the login screen, remembers the player that screen reports, and
 * pays orders. consume stamps that player's uid on the order when one is logged in, records the
 * order locally, sends it through ConsumeSocket and, on a non-null reply, marks it finished and
 * attaches it. RESULT_OK with request code 3 is delivered either way, so a missing "order" extra
 * is how the caller sees failure.
 */
package com.selnonia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnonia.activity.LoginActivity;
import com.selnonia.dao.OrderDao;
import com.selnonia.entity.Order;
import com.selnonia.entity.User;
import com.selnonia.socket.ConsumeSocket;

/**
 * 通用平台：登录与消费。结果经 onActivityResult 交给调用的 activity，登录的请求码为 1，消费为 3。
 */
public class GeneralPlatform extends BasePlatform {

	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_CONSUME = 3;

	private static GeneralPlatform instance;

	private User loginUser;

	/**
	 * synchronized so simultaneous first calls still share one instance.
	 */
	public static synchronized GeneralPlatform getInstance() {
		if (instance == null)
			instance = new GeneralPlatform();
		return instance;
	}

	/**
	 * 显示登录界面
	 */
	public void login(Activity activity, String appid, String partner) {
		LoginActivity.start(activity, appid, partner);
	}

	/** 登录界面登录成功后记下当前玩家 */
	public void setLoginUser(User user) {
		loginUser = user;
	}

	/**
	 * 清除登录记录
	 */
	public void cleanLoginHistory(Context context) {
		LoginActivity.forgetUsername(context);
	}

	/**
	 * 以当前玩家支付定单
	 */
	public void consume(Activity activity, Order order) {
		if (loginUser != null)
			order.setUid(loginUser.getUid());
		OrderDao orderDao = new OrderDao(activity);
		orderDao.recordOrder(order);

		Intent data = new Intent();
		if (new ConsumeSocket().consume(order) != null) {
			orderDao.finishOrder(order);
			data.putExtra("order", order);
		}
		LoginActivity.deliverResult(activity, REQUEST_CONSUME, Activity.RESULT_OK, data);
	}
}
