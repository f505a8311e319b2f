// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by the registry).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.Collections;
import java.util.List;

/**
 * A dialog with one to three linked NumberPicker columns. The second column lists
 * options2.get(first index) and the third options3.get(first index).get(second index), so
 * changing a column refills the columns after it. Confirming calls onOptionsSelect with the
 * three indices (0 for an unused or empty column). Items are shown with String.valueOf.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        show(null);
    }

    /** v is handed back as the View argument of onOptionsSelect. */
    public void show(final View v) {
        LinearLayout columns = new LinearLayout(builder.context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker picker1 = addColumn(columns);
        final NumberPicker picker2 = options2 != null ? addColumn(columns) : null;
        final NumberPicker picker3 = options2 != null && options3 != null ? addColumn(columns) : null;

        fill(picker1, options1, builder.option1);
        fillSecond(picker2, picker3, picker1.getValue(), builder.option2, builder.option3);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(picker2, picker3, newVal, 0, 0);
            }
        });
        if (picker2 != null) {
            picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillThird(picker3, picker1.getValue(), newVal, 0);
                }
            });
        }

        // Android-PickerView by default draws its own wheel panel inside the decor view rather
        // than opening an AlertDialog, so here the builder's colours, text size and decor view
        // have no effect on what is shown.
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.titleText)
                .setView(columns)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onOptionsSelect(
                                picker1.getValue(),
                                picker2 != null ? picker2.getValue() : 0,
                                picker3 != null ? picker3.getValue() : 0,
                                v);
                    }
                })
                .show();
    }

    private NumberPicker addColumn(LinearLayout columns) {
        NumberPicker picker = new NumberPicker(builder.context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        columns.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void fillSecond(NumberPicker picker2, NumberPicker picker3, int index1, int select2, int select3) {
        if (picker2 == null) {
            return;
        }
        fill(picker2, index1 < options2.size() ? options2.get(index1) : null, select2);
        fillThird(picker3, index1, picker2.getValue(), select3);
    }

    private void fillThird(NumberPicker picker3, int index1, int index2, int select3) {
        if (picker3 == null) {
            return;
        }
        List<T> items = null;
        if (index1 < options3.size() && options3.get(index1) != null && index2 < options3.get(index1).size()) {
            items = options3.get(index1).get(index2);
        }
        fill(picker3, items, select3);
    }

    /** An empty or missing list leaves one blank, disabled row so the column keeps its place. */
    private void fill(NumberPicker picker, List<T> items, int select) {
        String[] labels;
        if (items == null || items.isEmpty()) {
            labels = new String[]{""};
        } else {
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                // Items are always labelled with String.valueOf here, whereas the library first
                // asks an item that implements its IPickerViewData interface for its picker text.
                labels[i] = String.valueOf(items.get(i));
            }
        }
        // The old labels are dropped first: NumberPicker rejects a max value beyond them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(select, labels.length - 1)));
        picker.setEnabled(items != null && !items.isEmpty());
    }
}
