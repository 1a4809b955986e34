/*
 * Injectable bean giving the add-watch screen SimpleModel's behaviour, with nothing added.
 */
package com.obdevex.kids.ui.addbabywatchactivity;

import com.obdevex.kids.base.SimpleModel;

import org.androidannotations.annotations.EBean;

@EBean
public class AddBabyWatchModelImp extends SimpleModel implements AddBabyWatchModel{
}
