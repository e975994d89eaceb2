/*
 * Stand-in for the native converters com_britevan_AAC2WAV and com_britevan_TS2PS (the JNI side of
 * com.britevan.AAC2WAV, AAC2WAV_Converter and TS2PS), built over Debian's FFmpeg libraries.
 * The same file is built into both libraries.
 *
 * AAC2WAV: the audio of a file (AAC, MP4, AIFF, a transport stream, ...) decoded to a 16-bit PCM
 * WAV (44-byte header, then the samples); start and stop are byte offsets in that WAV.
 * TS2PS: the byte range [ssz, esz) of a transport stream (read from keyframeoffset when that lies
 * at or before ssz) remuxed to an MPEG program stream; start_offset output bytes are skipped.
 * All output goes through the Java callbacks, in chunks of at most 262144 bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>

#define CHUNK 262144

typedef struct {
	JNIEnv *env;           /* NULL: only count the bytes */
	jobject obj;
	jmethodID mid;
	int returnsBoolean;    /* TS2PS.sendBuffer answers false on failure */
	jbyteArray array;
	int64_t pos, start, stop; /* bytes [start, stop) of the output are sent; stop <= 0: all */
	uint8_t buf[CHUNK];
	int fill;
	int failed;
} Sink;

static int sink_flush(Sink *s)
{
	if (s->fill == 0 || s->env == NULL || s->failed)
		return !s->failed;
	JNIEnv *env = s->env;
	(*env)->SetByteArrayRegion(env, s->array, 0, s->fill, (jbyte *) s->buf);
	if (s->returnsBoolean) {
		if (!(*env)->CallBooleanMethod(env, s->obj, s->mid, s->array, (jint) s->fill))
			s->failed = 1;
	} else
		(*env)->CallVoidMethod(env, s->obj, s->mid, s->array, (jint) s->fill);
	if ((*env)->ExceptionCheck(env))
		s->failed = 1;
	s->fill = 0;
	return !s->failed;
}

/* Returns 0 when no more output is wanted (range done or the receiver failed). */
static int sink_put(Sink *s, const uint8_t *data, int64_t len)
{
	int64_t from = s->pos, to = s->pos + len;
	s->pos = to;
	if (s->env == NULL)
		return 1;
	if (from < s->start)
		from = s->start;
	if (s->stop > 0 && to > s->stop)
		to = s->stop;
	for (int64_t p = from; p < to && !s->failed; ) {
		int n = (int) (to - p < CHUNK - s->fill ? to - p : CHUNK - s->fill);
		memcpy(s->buf + s->fill, data + (p - (s->pos - len)), n);
		s->fill += n;
		p += n;
		if (s->fill == CHUNK)
			sink_flush(s);
	}
	return !s->failed && (s->stop <= 0 || s->pos < s->stop);
}

static void sink_init(Sink *s, JNIEnv *env, jobject obj, const char *method, const char *sig, int returnsBoolean)
{
	memset(s, 0, sizeof(Sink));
	if (env == NULL)
		return;
	s->env = env;
	s->obj = obj;
	s->returnsBoolean = returnsBoolean;
	s->mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), method, sig);
	s->array = s->mid ? (*env)->NewByteArray(env, CHUNK) : NULL;
	if (s->array == NULL)
		s->failed = 1;
}

/* ---------------------------------------------------------------- audio to WAV */

/*
 * Decodes the audio of path to interleaved 16-bit samples (the source rate, at most 2 channels),
 * handing them to the sink. *rate and *channels are set once the decoder is open; the header
 * callback, when given, runs before the first sample. Returns 0 on success.
 */
static int decode_audio(const char *path, Sink *s, int *rate, int *channels,
		void (*header)(Sink *, int, int, int64_t), int64_t dataLen)
{
	AVFormatContext *fmt = NULL;
	AVCodecContext *dec = NULL;
	SwrContext *swr = NULL;
	AVPacket *pkt = av_packet_alloc();
	AVFrame *frame = av_frame_alloc();
	uint8_t *out = NULL;
	int outSamples = 0, ret = -1, more = 1, idx;
	const AVCodec *codec = NULL;
	AVChannelLayout inLayout = {0}, outLayout = {0};

	if (!pkt || !frame || avformat_open_input(&fmt, path, NULL, NULL) < 0)
		goto done;
	if (avformat_find_stream_info(fmt, NULL) < 0)
		goto done;
	idx = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0);
	if (idx < 0 || !(dec = avcodec_alloc_context3(codec)))
		goto done;
	if (avcodec_parameters_to_context(dec, fmt->streams[idx]->codecpar) < 0 || avcodec_open2(dec, codec, NULL) < 0)
		goto done;
	if (dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&inLayout, dec->ch_layout.nb_channels);
	else
		av_channel_layout_copy(&inLayout, &dec->ch_layout);
	*channels = inLayout.nb_channels > 1 ? 2 : 1;
	*rate = dec->sample_rate;
	av_channel_layout_default(&outLayout, *channels);
	if (swr_alloc_set_opts2(&swr, &outLayout, AV_SAMPLE_FMT_S16, *rate,
			&inLayout, dec->sample_fmt, dec->sample_rate, 0, NULL) < 0 || swr_init(swr) < 0)
		goto done;
	if (header)
		more = (header(s, *rate, *channels, dataLen), !s->failed && (s->stop <= 0 || s->pos < s->stop));

	int flushing = 0, eof = 0;
	while (more && !eof) {
		if (!flushing) {
			int r = av_read_frame(fmt, pkt);
			if (r < 0) {
				flushing = 1;
				avcodec_send_packet(dec, NULL);
			} else {
				if (pkt->stream_index == idx)
					avcodec_send_packet(dec, pkt);
				av_packet_unref(pkt);
			}
		}
		for (;;) {
			int r = avcodec_receive_frame(dec, frame);
			const uint8_t **in = NULL;
			int inCount = 0;
			if (r == AVERROR(EAGAIN))
				break;
			if (r == AVERROR_EOF)
				eof = 1;
			else if (r < 0)
				goto done;
			else {
				in = (const uint8_t **) frame->extended_data;
				inCount = frame->nb_samples;
			}
			int need = swr_get_out_samples(swr, inCount);
			if (need > outSamples) {
				av_freep(&out);
				if (av_samples_alloc(&out, NULL, *channels, need, AV_SAMPLE_FMT_S16, 0) < 0)
					goto done;
				outSamples = need;
			}
			int n = swr_convert(swr, &out, outSamples, in, inCount);
			if (in)
				av_frame_unref(frame);
			if (n < 0)
				goto done;
			if (n > 0 && !(more = sink_put(s, out, (int64_t) n * *channels * 2)))
				break;
			if (eof)
				break;
		}
	}
	ret = 0;
done:
	av_freep(&out);
	swr_free(&swr);
	avcodec_free_context(&dec);
	avformat_close_input(&fmt);
	av_frame_free(&frame);
	av_packet_free(&pkt);
	av_channel_layout_uninit(&inLayout);
	av_channel_layout_uninit(&outLayout);
	return ret;
}

static void put_le(uint8_t *p, uint32_t v, int n)
{
	for (int i = 0; i < n; i++)
		p[i] = (uint8_t) (v >> (8 * i));
}

static void wav_header(Sink *s, int rate, int channels, int64_t dataLen)
{
	uint8_t h[44];
	memcpy(h, "RIFF", 4);
	put_le(h + 4, (uint32_t) (36 + dataLen), 4);
	memcpy(h + 8, "WAVEfmt ", 8);
	put_le(h + 16, 16, 4);
	put_le(h + 20, 1, 2);
	put_le(h + 22, channels, 2);
	put_le(h + 24, rate, 4);
	put_le(h + 28, rate * channels * 2, 4);
	put_le(h + 32, channels * 2, 2);
	put_le(h + 34, 16, 2);
	memcpy(h + 36, "data", 4);
	put_le(h + 40, (uint32_t) dataLen, 4);
	sink_put(s, h, 44);
}

/* Length of the PCM data, found by a full decode; -1 on error. */
static int64_t pcm_length(const char *path)
{
	Sink *s = malloc(sizeof(Sink));
	int rate, channels;
	int64_t len = -1;
	if (!s)
		return -1;
	sink_init(s, NULL, NULL, NULL, NULL, 0);
	if (decode_audio(path, s, &rate, &channels, NULL, 0) == 0)
		len = s->pos;
	free(s);
	return len;
}

static jint to_wav(JNIEnv *env, jobject obj, jstring jpath, jlong start, jlong stop, const char *method)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	Sink *s = malloc(sizeof(Sink));
	int rate, channels, ret = -1;
	int64_t len;
	if (path && s && (len = pcm_length(path)) >= 0) {
		sink_init(s, env, obj, method, "([BI)V", 0);
		s->start = start < 0 ? 0 : start;
		s->stop = stop;
		if (!s->failed && decode_audio(path, s, &rate, &channels, wav_header, len) == 0 && sink_flush(s))
			ret = 0;
	}
	free(s);
	if (path)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ret;
}

JNIEXPORT jlong JNICALL Java_com_britevan_AAC2WAV_get_1StreamLength(JNIEnv *env, jobject obj, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	int64_t len = path ? pcm_length(path) : -1;
	if (path)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	return len < 0 ? 0 : 44 + len;
}

JNIEXPORT jint JNICALL Java_com_britevan_AAC2WAV_convert_1AAC2WAV(JNIEnv *env, jobject obj, jstring jpath,
		jlong start, jlong stop)
{
	return to_wav(env, obj, jpath, start, stop, "sendBuffer");
}

JNIEXPORT jint JNICALL Java_com_britevan_AAC2WAV_1Converter_convert_1AAC2WAV(JNIEnv *env, jobject obj, jstring jpath)
{
	return to_wav(env, obj, jpath, 0, 0, "writeBuffer");
}

/* ---------------------------------------------------------------- transport stream to program stream */

typedef struct {
	FILE *f;
	int64_t begin, end, pos; /* pos relative to begin */
} Range;

static int range_read(void *opaque, uint8_t *buf, int size)
{
	Range *r = opaque;
	int64_t left = r->end - r->begin - r->pos;
	if (left <= 0)
		return AVERROR_EOF;
	if (size > left)
		size = (int) left;
	if (fseeko(r->f, r->begin + r->pos, SEEK_SET) != 0)
		return AVERROR(EIO);
	size_t n = fread(buf, 1, size, r->f);
	if (n == 0)
		return AVERROR_EOF;
	r->pos += n;
	return (int) n;
}

static int64_t range_seek(void *opaque, int64_t offset, int whence)
{
	Range *r = opaque;
	int64_t size = r->end - r->begin;
	if (whence & AVSEEK_SIZE)
		return size;
	whence &= ~AVSEEK_FORCE;
	if (whence == SEEK_CUR)
		offset += r->pos;
	else if (whence == SEEK_END)
		offset += size;
	if (offset < 0 || offset > size)
		return -1;
	return r->pos = offset;
}

static int sink_write(void *opaque, uint8_t *buf, int size)
{
	Sink *s = opaque;
	sink_put(s, buf, size);
	return s->failed ? AVERROR(EIO) : size;
}

static int ps_accepts(const AVCodecParameters *p)
{
	if (p->codec_type == AVMEDIA_TYPE_VIDEO)
		return 1;
	return p->codec_type == AVMEDIA_TYPE_AUDIO && (p->codec_id == AV_CODEC_ID_MP1 || p->codec_id == AV_CODEC_ID_MP2
			|| p->codec_id == AV_CODEC_ID_MP3 || p->codec_id == AV_CODEC_ID_AC3 || p->codec_id == AV_CODEC_ID_DTS);
}

static jint ts_to_ps(JNIEnv *env, jobject obj, jstring jpath, jlong ssz, jlong esz, jlong keyframeoffset,
		jlong startOffset)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	Sink *s = malloc(sizeof(Sink));
	Range r = {0};
	AVFormatContext *in = NULL, *out = NULL;
	AVIOContext *inPb = NULL, *outPb = NULL;
	AVPacket *pkt = av_packet_alloc();
	int *map = NULL, ret = -1;

	if (!path || !s || !pkt || !(r.f = fopen(path, "rb")))
		goto done;
	sink_init(s, env, obj, "sendBuffer", "([BI)Z", 1);
	s->start = startOffset < 0 ? 0 : startOffset;
	if (s->failed)
		goto done;
	fseeko(r.f, 0, SEEK_END);
	r.end = ftello(r.f);
	if (esz > 0 && esz < r.end)
		r.end = esz;
	r.begin = keyframeoffset > 0 && keyframeoffset <= ssz ? keyframeoffset : (ssz > 0 ? ssz : 0);

	uint8_t *inBuf = av_malloc(65536), *outBuf = av_malloc(65536);
	inPb = inBuf ? avio_alloc_context(inBuf, 65536, 0, &r, range_read, NULL, range_seek) : NULL;
	outPb = outBuf ? avio_alloc_context(outBuf, 65536, 1, s, NULL, sink_write, NULL) : NULL;
	if (!inPb || !outPb || !(in = avformat_alloc_context()))
		goto done;
	in->pb = inPb;
	if (avformat_open_input(&in, NULL, av_find_input_format("mpegts"), NULL) < 0
			|| avformat_find_stream_info(in, NULL) < 0
			|| avformat_alloc_output_context2(&out, NULL, "vob", NULL) < 0)
		goto done;
	out->pb = outPb;
	map = calloc(in->nb_streams, sizeof(int));
	int streams = 0;
	for (unsigned i = 0; map && i < in->nb_streams; i++) {
		AVStream *st;
		map[i] = -1;
		if (!ps_accepts(in->streams[i]->codecpar) || !(st = avformat_new_stream(out, NULL))
				|| avcodec_parameters_copy(st->codecpar, in->streams[i]->codecpar) < 0)
			continue;
		st->codecpar->codec_tag = 0;
		st->time_base = in->streams[i]->time_base;
		map[i] = streams++;
	}
	if (!streams || avformat_write_header(out, NULL) < 0)
		goto done;
	while (!s->failed && av_read_frame(in, pkt) >= 0) {
		int o = map[pkt->stream_index];
		if (o >= 0 && pkt->pts != AV_NOPTS_VALUE && pkt->dts != AV_NOPTS_VALUE) {
			av_packet_rescale_ts(pkt, in->streams[pkt->stream_index]->time_base, out->streams[o]->time_base);
			pkt->stream_index = o;
			pkt->pos = -1;
			av_interleaved_write_frame(out, pkt);
		}
		av_packet_unref(pkt);
	}
	if (av_write_trailer(out) >= 0 && !s->failed) {
		avio_flush(outPb);
		if (sink_flush(s))
			ret = 0;
	}
done:
	avformat_free_context(out);
	if (in)
		avformat_close_input(&in);
	if (inPb)
		av_freep(&inPb->buffer);
	avio_context_free(&inPb);
	if (outPb)
		av_freep(&outPb->buffer);
	avio_context_free(&outPb);
	av_packet_free(&pkt);
	free(map);
	free(s);
	if (r.f)
		fclose(r.f);
	if (path)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_britevan_TS2PS_convert_1TS2PS__Ljava_lang_String_2JJJ(JNIEnv *env, jobject obj,
		jstring jpath, jlong ssz, jlong esz, jlong keyframeoffset)
{
	return ts_to_ps(env, obj, jpath, ssz, esz, keyframeoffset, 0);
}

JNIEXPORT jint JNICALL Java_com_britevan_TS2PS_convert_1TS2PS__Ljava_lang_String_2JJJJ(JNIEnv *env, jobject obj,
		jstring jpath, jlong ssz, jlong esz, jlong keyframeoffset, jlong startOffset)
{
	return ts_to_ps(env, obj, jpath, ssz, esz, keyframeoffset, startOffset);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	av_log_set_level(AV_LOG_ERROR);
	return JNI_VERSION_1_6;
}
