package com.galvovex.product.askgov.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskGovScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** As the ask-government list opens the form: its column as extra "column". */
    @Test
    public void formShowsTheServersRegionsAndTypes() {
        Column column = new Column();
        column.setColumnId(19);
        column.setColumnStyle(222);
        Intent intent = new Intent().putExtra("column", column);
        final AskGovSubmitActivity activity = Robolectric.buildActivity(AskGovSubmitActivity.class, intent).setup().get();

        final TextView regions = (TextView) activity.findViewById(R.id.city_spinner);
        final TextView types = (TextView) activity.findViewById(R.id.type_spinner);
        Await.until(() -> regions.length() > 0 && types.length() > 0);
        assertEquals("城区", regions.getText().toString());
        assertEquals("咨询", types.getText().toString());
    }
}
