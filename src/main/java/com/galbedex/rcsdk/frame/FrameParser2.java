/*
 * Turns a stream of characters, fed one at a time into feed, into complete frame strings made of
 * header, address, length, control, command, data and checksum. The state field records which part
 * the next character belongs to. The header, address, control, lengthChar, command, data and crc
 * fields hold the pieces until the second checksum character arrives and the frame is rebuilt.
 * reset sends the parser back to waiting for '#', both after a complete frame and when a header or
 * length character does not fit. parseFrameValues is a separate static helper that reads three
 * signed values out of a finished frame string.
 */
package com.galbedex.rcsdk.frame;

/**
 * 解析帧格式为
 * 包头(3) 地址(2) 数据域长度(1) 控制(1) 命令(3) 数据域(0~n) 校验(2)
 */
public class FrameParser2 {
    public static final String TAG = "TopParser";
    public static final boolean DEBUG = false;
    public int dataIndex;
    public char[] data;

    public static final char HEADER_START = '#';
    public static final char HEADER_T_LOWER = 't';
    public static final char HEADER_T_UPPER = 'T';
    public static final char HEADER_P_LOWER = 'p';
    public static final char HEADER_P_UPPER = 'P';
    // 分别用来接收 包头 地址 命令 校验码
    public char[] header = new char[3],
            address = new char[2],
            command = new char[3],
            crc = new char[2];
    /**
     * Number of data characters announced by the length character, from 0 to 15 because only one
     * hex digit is read.
     */
    public int dataLength;
    // 控制
    public char control;
    public char lengthChar;
    // 解析状态
    public ParseState state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;
    public enum ParseState {
        // 解析各阶段状态
        SKY_PARSE_STATE_GOT_HEADER_1,  // 行头 1
        SKY_PARSE_STATE_GOT_HEADER_2,  // 行头 2
        SKY_PARSE_STATE_GOT_HEADER_3,  // 行头 3
        SKY_PARSE_STATE_GOT_ADDR_1,    // 地址 1
        SKY_PARSE_STATE_GOT_ADDR_2,    // 地址 2
        SKY_PARSE_STATE_GOT_LENGTH,    // 数据域长度
        SKY_PARSE_STATE_GOT_CONTROL,   // 控制
        SKY_PARSE_STATE_GOT_CMD_1,     // 命令 1
        SKY_PARSE_STATE_GOT_CMD_2,     // 命令 2
        SKY_PARSE_STATE_GOT_CMD_3,     // 命令 3
        SKY_PARSE_STATE_GOT_DATA,      // 数据域(0~n)
        SKY_PARSE_STATE_GOT_CRC_1,     // 校验1
        SKY_PARSE_STATE_GOT_CRC_2,     // 校验2
    }

    /**
     * 逐个字符解析
     *
     * @return null表示不够数据帧长度，String不为null，就是该帧的字符串
     */
    public String feed(char input) {
        // 逐字节解析
        switch (state) {
            case SKY_PARSE_STATE_GOT_HEADER_1:
                if (input == HEADER_START) {
                    // 记录
                    header[0] = input;
                    state = ParseState.SKY_PARSE_STATE_GOT_HEADER_2;
                }
                break;

            // On a mismatch the rejected character is not checked again as a new '#', so in "##tp"
            // the second '#' only resets the parser.
            case SKY_PARSE_STATE_GOT_HEADER_2:
                if (input == HEADER_T_LOWER || input == HEADER_T_UPPER) {
                    // 记录
                    header[1] = input;
                    state = ParseState.SKY_PARSE_STATE_GOT_HEADER_3;
                } else {
                    // 不匹配，丢弃
                    reset();
                    onAbort("打断 SKY_PARSE_STATE_GOT_HEADER_2");
                }
                break;
            case SKY_PARSE_STATE_GOT_HEADER_3:
                if (input == HEADER_P_LOWER || input == HEADER_P_UPPER) {
                    // 记录
                    header[2] = input;
                    state = ParseState.SKY_PARSE_STATE_GOT_ADDR_1;
                } else {
                    // 不匹配，丢弃
                    reset();
                    onAbort("打断 SKY_PARSE_STATE_GOT_HEADER_3");
                }
                break;

            case SKY_PARSE_STATE_GOT_ADDR_1:
                // 地址 1，不做检查
                address[0] = input;
                state = ParseState.SKY_PARSE_STATE_GOT_ADDR_2;
                break;

            case SKY_PARSE_STATE_GOT_ADDR_2:
                // 地址 2
                address[1] = input;
                state = ParseState.SKY_PARSE_STATE_GOT_LENGTH;
                break;

            case SKY_PARSE_STATE_GOT_LENGTH:
                // 数据域长度
                try {
                    // One hex character gives the length: '0' to '9' give 0 to 9, and 'a' to 'f'
                    // or 'A' to 'F' give 10 to 15. Any other character throws, which aborts the
                    // frame. lengthChar keeps the original character so the rebuilt frame matches
                    // the input.
                    dataLength = Integer.parseInt(String.valueOf(input), 16);
                    this.lengthChar = input;
                    state = ParseState.SKY_PARSE_STATE_GOT_CONTROL;
                } catch (NumberFormatException ex) {
                    reset();
                    onAbort("打断 SKY_PARSE_STATE_GOT_LENGTH " + input);
                }
                break;

            case SKY_PARSE_STATE_GOT_CONTROL:
                control = input;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_1;
                break;

            case SKY_PARSE_STATE_GOT_CMD_1:
                // 命令字节 1
                command[0] = input;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_2;
                break;

            case SKY_PARSE_STATE_GOT_CMD_2:
                // 命令字节 2
                command[1] = input;
                state = ParseState.SKY_PARSE_STATE_GOT_CMD_3;
                break;

            case SKY_PARSE_STATE_GOT_CMD_3:
                // 命令字节 3
                command[2] = input;
                // With a zero length there is no data field, so the character after the command is
                // already the first checksum character.
                state = dataLength > 0 ? ParseState.SKY_PARSE_STATE_GOT_DATA : ParseState.SKY_PARSE_STATE_GOT_CRC_1;
                break;

            case SKY_PARSE_STATE_GOT_DATA:
                // 数据域内容
                if (dataLength <= 0) {
                    state = ParseState.SKY_PARSE_STATE_GOT_CRC_1;
                    break;
                } else {
                    // The first data character of each frame allocates an array sized to that
                    // frame's length. The parser moves on to the checksum once dataIndex reaches
                    // dataLength.
                    if (dataIndex == 0) {
                        // Start collecting of data:
                        data = new char[dataLength];
                    }
                    data[dataIndex] = input;

                    dataIndex++;
                    if (dataIndex >= dataLength) {
                        // Finished collecting data
                        state = ParseState.SKY_PARSE_STATE_GOT_CRC_1;
                    }
                }
                break;

            case SKY_PARSE_STATE_GOT_CRC_1:
                crc[0] = input;
                state = ParseState.SKY_PARSE_STATE_GOT_CRC_2;
                break;

            case SKY_PARSE_STATE_GOT_CRC_2:
                crc[1] = input;
                // The frame is rebuilt from the stored pieces, so its length is 12 plus the data
                // length; a length character 'C' gives 12 data characters and a 24-character
                // frame. The checksum characters are appended as received.
                StringBuilder sb = new StringBuilder();
                sb.append(header[0]).append(header[1]).append(header[2]);
                sb.append(address[0]).append(address[1]);
                sb.append(lengthChar);
                sb.append(control);
                sb.append(command[0]).append(command[1]).append(command[2]);
                // reset does not clear data, so a zero-length frame may still see the previous
                // frame's array; the dataLength check keeps those characters out.
                if (data != null && dataLength > 0) {
                    for (int i = 0; i < data.length; i++) {
                        sb.append(data[i]);
                    }
                }
                sb.append(crc[0]);
                sb.append(crc[1]);
                String frame = sb.toString();
                state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;
                reset();
                return frame;
        }

        // 解析结束
        return null;
    }

    public final void reset() {
        state = ParseState.SKY_PARSE_STATE_GOT_HEADER_1;
        dataLength = 0;
        dataIndex = 0;
    }

    public final void onAbort(String message) {
    }

    /**
     * Skips the 10-character block of header, address, length, control and command, then reads the
     * next 12 characters as three 4-digit hex numbers. Each number is narrowed to short, so "0010"
     * gives 16 and "FFFE" (65534) gives -2. A null frame, a frame shorter than 22 characters or a
     * non-hex digit makes it return null.
     */
    public static int[] parseFrameValues(String frame) {
        int[] result = null;
        try {
            // 跳过包头、地址、长度、控制和命令
            String values = frame.substring(10, 22);
            result = new int[3];
            result[0] = (short) Integer.parseInt(values.substring(0, 4), 16);
            result[1] = (short) Integer.parseInt(values.substring(4, 8), 16);
            result[2] = (short) Integer.parseInt(values.substring(8, 12), 16);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

}
