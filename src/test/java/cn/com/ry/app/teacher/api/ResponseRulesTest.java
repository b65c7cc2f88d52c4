/*
 * Checks how UpdateResponse, filled by Gson from a minimal answer, reads its result code and its
 * force flag.
 */
package cn.com.ry.app.teacher.api;

import static org.junit.Assert.assertEquals;

import cn.com.ry.app.teacher.api.response.UpdateResponse;

import com.google.gson.Gson;

import org.junit.Test;

public class ResponseRulesTest {

    /**
     * Builds the answer with the code quoted as a string and the flag as a number. For example,
     * parse("38001", 0) reads {"result_code":"38001","return_msg":"","force_flg":0}.
     */
    private static UpdateResponse parse(String code, int forceFlg) {
        return new Gson().fromJson("{\"result_code\":\"" + code + "\",\"return_msg\":\"\",\"force_flg\":" + forceFlg + "}",
                UpdateResponse.class);
    }

    /**
     * Code 10000 is the only one shown succeeding and not blocked. A flag of 1 forces an update
     * and 0 does not.
     */
    @Test
    public void onlyCode10000SucceedsAndOnlyFlag1ForcesAnUpdate() {
        assertEquals(true, parse("10000", 0).isSuccess());
        assertEquals(false, parse("38001", 0).isSuccess());
        assertEquals(false, parse("38001", 0).isNotBlocked());
        assertEquals(true, parse("10000", 0).isNotBlocked());
        assertEquals(true, parse("10000", 1).isForceUpdate());
        assertEquals(false, parse("10000", 0).isForceUpdate());
    }
}
