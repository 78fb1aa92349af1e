/*
 * A source that returns its next chunk of bytes on each read call.
 */
package arz.comone.ui.play;

/**
 * 数据源，每次读取一段数据
 *
 */
public interface UUDataSource {
	public   byte[] read();
}
