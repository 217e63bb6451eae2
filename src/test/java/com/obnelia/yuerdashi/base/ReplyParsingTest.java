package com.obnelia.yuerdashi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.List;

import org.junit.Test;

/** The reply rules every screen rests on: status 1 is success, anything else carries a message. */
public class ReplyParsingTest extends AppTest {

    @Test
    public void baseStatuReadsStatusMessageAndData() {
        BaseStatu ok = BaseStatu.parseJson("{\"status\":1,\"message\":\"成功\",\"data\":{\"babyId\":7}}");
        assertEquals(1, ok.getStatus());
        assertEquals(7, ok.getData().optInt("babyId"));

        BaseStatu refused = BaseStatu.parseJson("{\"status\":100,\"message\":\"密码错误\"}");
        assertEquals(100, refused.getStatus());
        assertEquals("密码错误", refused.getMessage());
        assertNull(refused.getData());

        BaseStatu broken = BaseStatu.parseJson("<html>502</html>");
        assertNotEquals(1, broken.getStatus());
        assertNull(broken.getData());
    }

    @Test
    public void json4ObjectAndJson4ListTypeTheirDataByTheGivenClass() {
        Json4Object<Baby> one = Json4Object.fromJson(
                "{\"status\":1,\"message\":\"\",\"data\":{\"babyId\":3,\"babyName\":\"豆豆\",\"gender\":2}}", Baby.class);
        assertEquals(1, one.getStatus());
        assertEquals("豆豆", one.getData().getBabyName());
        assertEquals(2, one.getData().getGender());
        assertNull(Json4Object.fromJson("not json", Baby.class));

        Json4List<Baby> many = Json4List.fromJson(
                "{\"status\":1,\"data\":[{\"babyId\":1},{\"babyId\":2}]}", Baby.class);
        assertEquals(2, many.getData().get(1).getBabyId());
        Json4List<Baby> denied = Json4List.fromJson("{\"status\":-1,\"message\":\"登录已失效\"}", Baby.class);
        assertEquals(-1, denied.getStatus());
        assertEquals("登录已失效", denied.getMsg());
    }

    @Test
    public void autoParseFillsModelsAndListsByFieldName() {
        Baby baby = AutoParseJsonUtils.parseJson2Object(
                "{\"babyId\":\"12\",\"babyName\":\"小宝\",\"birthday\":\"2015-06-01\",\"unknown\":true}", Baby.class);
        assertEquals(12, baby.getBabyId());
        assertEquals("2015-06-01", baby.getBirthday());

        List<Baby> babies = AutoParseJsonUtils.parseJson2List("[{\"babyName\":\"甲\"},{\"babyName\":\"乙\"}]", Baby.class);
        assertEquals(2, babies.size());
        assertEquals("乙", babies.get(1).getBabyName());
        assertNull(AutoParseJsonUtils.parseJson2List("", Baby.class));
        assertTrue(AutoParseJsonUtils.parseJson2Object("{broken", Baby.class) == null);
    }
}
