package com.fenreren.generator.font;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test helpers: fonts written in a folder, the built jar run as the README starts it, and the
 * header of a converted font.
 */
final class TestFonts {

	/**
	 * Every test glyph is SIZE pixels square, and SIZE is also the Height written in both font
	 * headers.
	 */
	static final int SIZE = 8;

	/** The first glyph is a full black square; the others hold stripes of gray shades. */
	static BufferedImage glyph(int index) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, SIZE, SIZE);
		for (int x = 0; x < SIZE; x++) {
			// The shade steps by 36 a column, 0 to 252 over the 8 columns, so it stays within a
			// color component.
			int shade = index == 0 ? 0 : x * 36;
			graphics.setColor(new Color(shade, shade, shade));
			// Glyph 0 fills each column top to bottom; the others leave row 0 blank and draw a
			// stripe 1 to 6 rows high (1 + index % 6).
			graphics.fillRect(x, index == 0 ? 0 : 1, 1, index == 0 ? SIZE : 1 + index % 6);
		}
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A .ejf font: a zip of an indented Header and one PNG a character, named after the file. */
	static File ejf(File file, String chars) throws IOException {
		file.getParentFile().mkdirs();
		// Drops the four-character extension, so "a.ejf" gives the font name "a".
		String name = file.getName().substring(0, file.getName().length() - 4);
		StringBuilder header = new StringBuilder("<FontGenerator><FontProperties Name=\"" + name + "\" Height=\"" + SIZE
				+ "\" Width=\"-1\" Baseline=\"7\" Space=\"3\" Style=\"p\" Filter=\"\">\n  <Identifier Value=\"33\"/>\n"
				+ "</FontProperties><FontCharacterProperties>");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < chars.length(); i++) {
				// Entry names are the hex codes, as "0x41", the same text as the Character Index
				// that names them.
				String index = "0x" + Integer.toHexString(chars.charAt(i));
				header.append("\n  <Character Index=\"").append(index).append("\"/>");
				zip.putNextEntry(new ZipEntry(index));
				zip.write(png(glyph(i)));
			}
			// The Header entry is written last because it holds a Character line that the loop
			// appends for each glyph.
			zip.putNextEntry(new ZipEntry("Header"));
			zip.write((header + "\n</FontCharacterProperties></FontGenerator>").getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** A BMFont font: the .fnt text, and its page beside it. */
	static File fnt(File file, String chars) throws IOException {
		file.getParentFile().mkdirs();
		// Glyph i sits at x = SIZE * i on a single page row, matching the x each char line gives.
		BufferedImage page = new BufferedImage(SIZE * chars.length(), SIZE, BufferedImage.TYPE_INT_RGB);
		StringBuilder text = new StringBuilder("info face=\"Test\" size=8 bold=1 italic=0\ncommon lineHeight=" + SIZE
				+ " base=7\npage id=0 file=\"" + file.getName() + ".png\"\n");
		for (int i = 0; i < chars.length(); i++) {
			page.getGraphics().drawImage(glyph(i), SIZE * i, 0, null);
			text.append("char id=" + (int) chars.charAt(i) + " x=" + SIZE * i
					+ " y=0 width=8 height=8 xoffset=0 yoffset=0 xadvance=8 page=0\n");
		}
		ImageIO.write(page, "png", new File(file.getPath() + ".png"));
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File text(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A jar of the given files of a folder, named by their paths in it. */
	static File jar(File jar, File root, String... paths) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			for (String path : paths) {
				zip.putNextEntry(new ZipEntry(path));
				zip.write(Files.readAllBytes(new File(root, path).toPath()));
			}
		}
		return jar;
	}

	/** What a run of the command line printed, and its exit code. */
	static final class Run {
		final int exitCode;
		final String output;

		Run(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/** Runs java -jar target/fontGenerator.jar in the given folder. */
	static Run run(File folder, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		// Runs the same java as the one running the tests.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-jar");
		// Made absolute because the process starts in the given folder, not the project folder.
		command.add(new File("target/fontGenerator.jar").getAbsolutePath());
		command.addAll(List.of(args));
		// Error output is merged in, and all output is read before waiting, so the child cannot
		// stall on a full pipe.
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), output);
	}

	/** The header of a converted font. */
	static final class Header {
		final ByteBuffer buffer;

		Header(File file, ByteOrder order) throws IOException {
			buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(order);
		}

		String magic() {
			return new String(buffer.array(), 0, 7, StandardCharsets.US_ASCII);
		}

		int bpp() {
			// The low two bits of byte 8 are the power of two: 0, 1, 2, 3 give 1, 2, 4, 8 bits a
			// pixel.
			return 1 << (buffer.get(8) & 3);
		}

		int height() {
			// getChar reads 16 unsigned bits in the buffer's byte order.
			return buffer.getChar(12);
		}

		int maxEntryLength() {
			return buffer.getChar(18);
		}

		/** The ranges of character codes, "first-last" each, for a font whose codes fit a byte. */
		String ranges() {
			StringBuilder ranges = new StringBuilder();
			// Byte 21 counts the ranges; the 16 bits at 28 give where their table starts, two
			// bytes a range.
			for (int i = 0, position = buffer.getChar(28); i < buffer.get(21); i++, position += 2) {
				ranges.append(i == 0 ? "" : " ").append(buffer.get(position)).append('-').append(buffer.get(position + 1));
			}
			return ranges.toString();
		}
	}
}
