package cn.mividor.mobile.module.alipay;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipaySecureServiceHelperTest {
	static String parse(String result) {
		Bundle b = new AlipaySecureServiceHelper(null).parseResult(result);
		return b.getInt("result_sign") + " " + b.getString("resultStatus") + " " + b.getBoolean("success") + " "
				+ b.getDouble("total_fee");
	}

	@Test
	public void parseResultTellsPaidCancelledAndFailedApart() {
		assertEquals("1 9000 true 12.5", parse("resultStatus={9000};memo={};result={partner=\"p\"&out_trade_no=\"GY1\""
				+ "&total_fee=\"12.50\"&success=\"true\"&sign_type=\"MD5\"&sign=\"ab{c}\"}"));
		assertEquals("-1 6001 false 0.0", parse("resultStatus={6001};memo={cancelled};result={}"));
		assertEquals("1 4000 false 0.0", parse("resultStatus={4000};memo={system error};result={}"));
		assertEquals("1 9000 false 3.0", parse("resultStatus={9000};memo={};result={total_fee=\"3\"&success=\"false\"}"));
		assertEquals("0 null false 0.0", parse("garbled"));
		assertEquals("0 null false 0.0", parse(null));
	}
}
