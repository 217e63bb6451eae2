/*
 * Starts the statement screen directly and checks its title, that its body holds the six-point
 * disclaimer text (first and last point only), and that its back image finishes it.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;

import org.junit.Test;

/** The statement page (nothing in the app opens it): the disclaimer text, closed by its back button. */
public class AppStatementActivityTest extends AppTest {

    @Test
    public void theStatementShowsTheDisclaimerText() {
        AppStatementActivity statement = start(AppStatementActivity.class, new Intent());
        assertEquals("免责声明", ((TextView) statement.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) statement.findViewById(R.id.tv_statement)).getText().toString();
        // Only both ends are compared, so inner points can change without failing.
        assertTrue(text.startsWith("1、甲方的服务提供者均为拥有中华人民共和国医师资格证书的专业医生"));
        assertTrue(text.endsWith("\n6、甲方保留对本声明作出不定时修改的权利。"));
        click(statement, R.id.iv_back);
        assertTrue(statement.isFinishing());
    }
}
