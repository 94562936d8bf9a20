package m18NewSection;

import com.zentetec.on.UI.CListForm;

/** The news list of a section (the "section" extra); CListForm does the work. */
public class cNewsListForm extends CListForm {
}
