package support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Provider;
import java.util.stream.Stream;

import management.SecureAgentManager;
import th.co.solvero.security.pki.Engine.SecureProviderName;
import th.co.solvero.security.pki.HouseKeeping.HouseKeeper;

/**
 * Test helper: a writable copy of the shipped system base (src/main/base), made the program's base
 * before any program class reads it, and agents registered the way AgentRegistration.applyChange does.
 * JSS opens one NSS database per JVM, so a test class works with one agent's room.
 */
public final class SystemBase {
	private SystemBase() {
	}

	/** Copies the system base to a new temporary folder and points oga.crypto.home (and the JSDP slots) at it. */
	public static File install() throws IOException {
		// A fresh folder per install, so tests never write into src/main/base and never see
		// another run's rooms.
		Path dir = Files.createTempDirectory("cryptoga");
		Path src = new File("src/main/base").toPath();
		try (Stream<Path> files = Files.walk(src)) {
			// Files.walk visits a directory before its contents, so the folder exists before its
			// files are copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Must run before any program class reads the base.
		System.setProperty("oga.crypto.home", dir.toString());
		System.setProperty("jsdp.dir", dir.resolve("jsdp").toString());
		return dir.toFile();
	}

	/** Registers an agent on the given store/crypto operator and builds its room locked with the PIN. */
	public static SecureAgentManager register(String agentId, String pin, String operator) throws Throwable {
		SecureAgentManager manager = new SecureAgentManager(new HouseKeeper());
		// The same provider serves as both store and crypto operator.
		Provider provider = SecureProviderName.getInstance(operator).getProviderInstance();
		manager.register(agentId, agentId + " name", provider, provider, agentId, "TH", "Bangkok", "IT", "Solvero",
				"Bangkok", "1 Main Road", agentId + "@mail.example");
		// The room is built and locked with the PIN; callers sign on with the same PIN.
		manager.buildRoom(agentId, pin);
		return manager;
	}
}
