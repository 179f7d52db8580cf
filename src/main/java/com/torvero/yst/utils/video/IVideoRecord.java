/*
 * Recorder contract: set the output file, begin, stop, then onSend reports the file.
 */
package com.torvero.yst.utils.video;

import java.io.File;

public interface IVideoRecord {
	public abstract void setAudiFile(File fileInternal);
	public abstract void beginRecord() throws Exception;
	public abstract void stopRecord();
	public abstract void onSend(int playCnt);
}
