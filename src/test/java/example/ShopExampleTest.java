/*
 * Runs the example with its system properties set and its console output captured, then checks the
 * printed cipher round trip and that the lock is gone after release.
 */
package example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ShopExampleTest
{
	@Test
	public void exampleRunsToItsEnd() throws Exception
	{
		System.setProperty("javaconfig.java_app_type", "J2SE_APP");
		System.setProperty("javaconfig.application_name", "Shop");
		PrintStream vOut = System.out;
		ByteArrayOutputStream vBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(vBuffer, true));
		try
		{
			ShopExample.main(new String[0]);
		}
		finally
		{
			// Restored in finally so that later tests print normally even when main throws.
			System.setOut(vOut);
		}
		assertTrue(vBuffer.toString(), vBuffer.toString().contains("cipher: DB1FEAC35C20370A3F -> card 4111"));
		assertTrue(vBuffer.toString().contains("basket 42 locked after release: false"));
	}
}
