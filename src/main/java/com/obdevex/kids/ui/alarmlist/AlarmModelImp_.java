package com.obdevex.kids.ui.alarmlist;

import android.content.Context;

public final class AlarmModelImp_ extends AlarmModelImp {
    private Context context_;

    private AlarmModelImp_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is shared between callers.
     */
    public static AlarmModelImp_ getInstance_(Context context) {
        return new AlarmModelImp_(context);
    }

    private void init_() {
    }

    /**
     * Only replaces the stored context; init_ does nothing.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
