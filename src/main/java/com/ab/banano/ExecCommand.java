package com.ab.banano;

import anywheresoftware.b4a.BA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

@BA.Hide
public class ExecCommand {
	private Process process;
	private String output;
	private String error;
	private Semaphore outputSemaphore = new Semaphore(1);
	private Semaphore errorSemaphore = new Semaphore(1);

	/**
	 * This blocks until the process exits. Both streams are drained on separate threads so a full
	 * pipe cannot stall the process.
	 */
	public ExecCommand(String command) {
		try {
			// If exec throws, no reader starts: getOutput then gives "" and getError the reason.
			process = Runtime.getRuntime().exec(parseCommand(command));
			new OutputReader().start();
			new ErrorStreamReader().start();
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			output = "";
			error = e.getMessage();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public ExecCommand(String command, String input) {
		try {
			process = Runtime.getRuntime().exec(parseCommand(command));
			new InputWriter(input).start();
			new OutputReader().start();
			new ErrorStreamReader().start();
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			output = "";
			error = e.getMessage();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This waits until the reader thread has finished the whole stream, then releases again so
	 * later calls also return.
	 */
	public String getOutput() {
		try {
			outputSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String result = output;
		outputSemaphore.release();
		return result;
	}

	public String getError() {
		try {
			errorSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String result = error;
		errorSemaphore.release();
		return result;
	}

	/**
	 * Splits on spaces. Double-quoted sections become one argument with the quotes removed. For
	 * example, run "a b" c gives [run, a b, c]. Empty quotes add nothing, and an unclosed quote
	 * keeps the remaining text as the last argument.
	 */
	private static String[] parseCommand(String command) {
		ArrayList<String> commandAndArgs = new ArrayList<String>();
		String newCommand = "";
		boolean inQuotes = false;
		for (int i = 0; i < command.length(); i++) {
			if (inQuotes) {
				if (command.charAt(i) == '"') {
					if (newCommand.length() > 0) {
						commandAndArgs.add(newCommand);
					}
					newCommand = "";
					inQuotes = false;
				} else {
					newCommand += command.charAt(i);
				}
			} else if (command.charAt(i) == '"') {
				inQuotes = true;
			} else if (command.charAt(i) == ' ') {
				if (newCommand.length() > 0) {
					commandAndArgs.add(newCommand);
				}
				newCommand = "";
			} else {
				newCommand += command.charAt(i);
			}
		}
		if (newCommand.length() > 0) {
			commandAndArgs.add(newCommand);
		}

		String[] finalCommand = new String[commandAndArgs.size()];
		for (int i = 0; i < commandAndArgs.size(); i++) {
			finalCommand[i] = commandAndArgs.get(i);
		}

		return finalCommand;
	}

	/**
	 * Automatically writes to the process the passed string.
	 */
	private final class InputWriter extends Thread {
		/**
		 * The input to be written to the process.
		 */
		private String input;

		/**
		 * Constructs a new <code>InputWriter</code> for the specified string.
		 *
		 * @param input The string to be written to the process.
		 */
		public InputWriter(String input) {
			this.input = input;
		}

		public final void run() {
			// Closing the writer lets a process that reads its input to the end see that end.
			PrintWriter output = new PrintWriter(process.getOutputStream());
			output.println(input);
			output.close();
		}
	}

	/**
	 * Automatically reads the process' input stream and stores it in a StringBuffer.
	 */
	private final class OutputReader extends Thread {
		/**
		 * The semaphore is acquired in the constructor, on the caller's thread, so getOutput cannot
		 * run before the reader sets output.
		 */
		public OutputReader() {
			try {
				outputSemaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public final void run() {
			try {
				StringBuffer outputBuffer = new StringBuffer();
				BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					outputBuffer.append(line).append("\n");
					System.out.println(line);
				}
				output = outputBuffer.toString();
				outputSemaphore.release();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Automatically reads the process' error stream, stores it and prints it if not empty.
	 */
	private final class ErrorStreamReader extends Thread {
		public ErrorStreamReader() {
			try {
				errorSemaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public final void run() {
			try {
				StringBuffer errorBuffer = new StringBuffer();
				BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String line;
				while ((line = error.readLine()) != null) {
					errorBuffer.append(line).append("\n");
				}
				ExecCommand.this.error = errorBuffer.toString();
				errorSemaphore.release();
				error.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If reading failed, error is still null and this dereference throws.
			if (ExecCommand.this.error.length() > 0) {
				System.out.println(ExecCommand.this.error);
			}
		}
	}
}
