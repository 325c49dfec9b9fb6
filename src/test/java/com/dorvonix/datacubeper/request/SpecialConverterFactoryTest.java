/*
 * Feeds JSON bodies straight into SpecialConverterFactory's response converter for TopBean, with
 * no network, to pin down how respCode and respData are mapped in its single and trans modes.
 * convert wraps the text in a ResponseBody with a JSON media type and passes null as the third
 * argument, so these cases run without one.
 */
package com.dorvonix.datacubeper.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SpecialConverterFactoryTest {

    private TopBean convert(SpecialConverterFactory factory, String json) throws Exception {
        return (TopBean) factory.responseBodyConverter(TopBean.class, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void onlyRespCode0000IsSuccess() throws Exception {
        SpecialConverterFactory single = new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single);
        // respCode "0000" gives code 1 and keeps the whole response object, while single mode
        // leaves the data list empty; any other code, such as "0001", gives 0 with respDesc as the
        // message.
        TopBean ok = convert(single, "{\"respCode\":\"0000\",\"respDesc\":\"成功\",\"respData\":{\"a\":1}}");
        assertEquals(1, ok.getCode());
        assertEquals(1, ok.getResponse().optJSONObject("respData").optInt("a"));
        assertTrue(ok.getData().isEmpty());

        TopBean refused = convert(single, "{\"respCode\":\"0001\",\"respDesc\":\"密码错误\"}");
        assertEquals(0, refused.getCode());
        assertEquals("密码错误", refused.getMessage());
    }

    @Test
    public void transNeedsAnArrayOfRespData() throws Exception {
        SpecialConverterFactory trans = new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class);
        // In trans mode a respData array of two objects becomes two entries, whereas an object
        // respData or a body that is not JSON yields null rather than an exception.
        assertEquals(2, convert(trans, "{\"respCode\":\"0000\",\"respData\":[{},{}]}").getData().size());
        assertNull(convert(trans, "{\"respCode\":\"0000\",\"respData\":{}}"));
        assertNull(convert(trans, "not json"));
    }
}
