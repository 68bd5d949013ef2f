/*
 * Reads a whole file by memory-mapping it and decoding the bytes as UTF-8. As with Charset.decode,
 * malformed bytes are replaced rather than reported.
 */
package app.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class FileText {

	public static final Charset UTF8=Charset.forName("UTF-8");
	
	public static CharSequence readText(File f) throws IOException {
		try(FileInputStream stream=new FileInputStream(f)) {
			FileChannel channel=stream.getChannel();
			MappedByteBuffer content=channel.map(FileChannel.MapMode.READ_ONLY, 0,channel.size());
			
			return UTF8.decode(content);
		}
	}
}
