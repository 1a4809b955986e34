/*
 * Model contract for the add-watch screen; it declares nothing beyond Model.
 */
package com.obdevex.kids.ui.addbabywatchactivity;

import com.obdevex.kids.base.Model;

public interface AddBabyWatchModel extends Model{
}
