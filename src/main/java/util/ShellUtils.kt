/*
 * Runs one command through su -c and returns its merged output after the process ends.
 */
package util

/**
 * Runs shell commands in a root shell, as `settings put secure` needs on the device.
 */
object ShellUtils {
    /**
     * Returns what the command printed, its errors included.
     */
    @JvmStatic
    fun execute(cmd: String): String {
        val process = ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start()
        // The output is read to the end before waitFor, so a full pipe cannot stall the process
        // while this thread waits.
        val output = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        return output
    }
}
