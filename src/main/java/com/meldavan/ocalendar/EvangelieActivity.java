/*
 * Lists the readings passed in by the caller as blocks, one block per Item, in section order and
 * then item order. Section boundaries leave no mark on the page.
 */
package com.meldavan.ocalendar;

import android.os.Bundle;

import com.meldavan.ocalendar.data.Item;
import com.meldavan.ocalendar.data.Section;

import java.util.ArrayList;

/**
 * The day's readings ("EVANGELIE_KEY", a list of Sections) under the date header: each Item's
 * name, then its value.
 */
public class EvangelieActivity extends TitledActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout has to be in place before addBlock adds blocks to it.
        setContentLayout();
        ArrayList<Section> sections = (ArrayList<Section>) getIntent().getSerializableExtra("EVANGELIE_KEY");
        // Without the extra, the page shows only its header.
        if (sections != null) {
            for (Section section : sections) {
                for (Item item : section.getItems()) {
                    addBlock(item.getName(), item.getValue());
                }
            }
        }
    }
}
