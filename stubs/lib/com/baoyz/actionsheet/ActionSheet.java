// Stand-in for ActionSheet (com.baoyz.actionsheet), which no registry serves: only the members this
// app uses. The app implements ActionSheetListener (activity/ViewOrderActivity.kt) but never builds
// or shows a sheet, so no builder is provided.
package com.baoyz.actionsheet;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
