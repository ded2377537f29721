# Writes the stand-in server's placeholder files: one solid-colour PNG per kind of image and
# small zip files standing for the downloadable packages. Run once from stubs/data.
import math, struct, wave, zlib, zipfile

def png(path, rgb, size=48):
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
	data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
		+ chunk(b"tEXt", b"Comment\x00placeholder " + path.encode()) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
	open("img/" + path, "wb").write(data)

for name, rgb in [("product.png", (76, 175, 80)), ("store.png", (33, 150, 243)), ("mall.png", (3, 169, 244)),
		("brand.png", (156, 39, 176)), ("pearl.png", (233, 30, 99)), ("poster.png", (255, 152, 0)),
		("user.png", (121, 85, 72)), ("coupon.png", (244, 67, 54)), ("coupon_code.png", (33, 33, 33)),
		("adv.png", (255, 193, 7)), ("express.png", (96, 125, 139)), ("horoscope.png", (63, 81, 181)),
		("soft.png", (0, 150, 136)), ("topic.png", (139, 195, 74)), ("antifake.png", (205, 220, 57)),
		("exposure.png", (158, 158, 158)), ("prize.png", (255, 87, 34)), ("boot.png", (0, 188, 212)),
		("report_1.png", (255, 235, 59)), ("report_2.png", (103, 58, 183))]:
	png(name, rgb)

for name, text in [("wcc_6.1.0.apk", "placeholder package 6.1.0"), ("wcc_6.2.0.apk", "placeholder package 6.2.0"),
		("soft_1.apk", "placeholder package soft 1"), ("soft_2.apk", "placeholder package soft 2"),
		("soft_3.apk", "placeholder package soft 3")]:
	with zipfile.ZipFile("files/" + name, "w") as z:
		z.writestr("README.txt", text + "\n" * 100)

# The encyclopedia's read-aloud sound: one second of a 440 Hz tone.
with wave.open("files/wiki_1001.wav", "wb") as w:
	w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
	w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / 8000))) for i in range(8000)))
