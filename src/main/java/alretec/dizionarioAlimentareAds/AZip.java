package alretec.dizionarioAlimentareAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AZip {

	/**
	 * Unpacks every entry of zipFile into destDir, making folders as needed. Returns false when the
	 * file can't be read as a zip.
	 */
	public static boolean unzip(String zipFile, String destDir)
	{
		try
		{
			ZipFile zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File f = new File(destDir, entry.getName());
				if(entry.isDirectory())
				{
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int count;
				while((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.close();
				in.close();
			}
			zip.close();
			return true;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
