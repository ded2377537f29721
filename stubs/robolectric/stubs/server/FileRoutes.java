// Stand-in server: the image/file host (img.shopscan.example) serving stubs/data/img, stubs/data/files and what the app uploaded.
package stubs.server;

import java.io.File;
import java.nio.file.Files;

public class FileRoutes {
	private final Store store;

	public FileRoutes(Store store) {
		this.store = store;
	}

	public void register(Router router) {
		router.addFiles("img", r -> file("img", r.path));
		router.addFiles("files", r -> file("files", r.path));
		router.addFiles("upload", r -> store.uploads.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
		router.addFiles("audio", r -> store.uploads.get(r.p("name")));
	}

	private byte[] file(String folder, String path) throws Exception {
		File f = new File(new File(store.dir, folder), path.substring(path.lastIndexOf('/') + 1));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
