/*
 * Has no fields of its own, and only fixes serialVersionUID so stored instances keep
 * deserializing.
 */
package com.mellalor.android.note.model;

import java.io.Serializable;

/**
 * A picture whose upload failed (the editors keep a list of them).
 */
public class NoteUploadItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
