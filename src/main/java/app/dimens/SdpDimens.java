/*
 * Defines a flat table of int values, one public static field per name, with no methods, so
 * nothing here reads or changes them. The 660 fields are named _1sdp through _600sdp and
 * _minus1sdp through _minus60sdp, and each gets its hexadecimal literal when the class is
 * initialised, for example on the first read of any field. Declarations follow the character order
 * of the names, not numeric order, and the values rise strictly from the first field to the last.
 * The fields are static but not final, so none is a constant expression: each read fetches the
 * current value at run time, and none can label a switch case.
 */
package app.dimens;

/**
 * Class containing constants that represent dimensions.
 */
public final class SdpDimens {

        /**
         * Java identifiers cannot begin with a digit, so every name carries a leading underscore.
         * The lowest value in the table is here: 0x7f070003 is 0x7f070000 plus 3, that is
         * 2131165187. Every value in the class shares the upper half 0x7f07, so only the low 16
         * bits differ between fields. The next field jumps by 2, to 0x7f070005, while the rest of
         * the _101sdp to _109sdp run steps by exactly 1.
         */
        public static int _100sdp = 0x7f070003;
        public static int _101sdp = 0x7f070005;
        public static int _102sdp = 0x7f070006;
        public static int _103sdp = 0x7f070007;
        public static int _104sdp = 0x7f070008;
        public static int _105sdp = 0x7f070009;
        public static int _106sdp = 0x7f07000a;
        public static int _107sdp = 0x7f07000b;
        public static int _108sdp = 0x7f07000c;
        public static int _109sdp = 0x7f07000d;
        /**
         * _10sdp comes after _109sdp because names are ordered by character and '9' (0x39)
         * precedes 's' (0x73). Its value, 0x7f07000e, is exactly one above _109sdp's 0x7f07000d.
         * The same rule puts every two-digit name after the ten three-digit names that begin with
         * its digits, so _11sdp follows _119sdp rather than _10sdp.
         */
        public static int _10sdp = 0x7f07000e;
        /**
         * Value 0x7f07000f is skipped: _10sdp holds 0x7f07000e and _110sdp starts at 0x7f070010.
         * From here each group of eleven names, ten three-digit ones followed by their two-digit
         * prefix, takes eleven consecutive values and then skips one. Group starts are therefore
         * 12 apart in the low byte: _110sdp at 0x10 (16), _120sdp at 0x1c (28), _130sdp at 0x28
         * (40).
         */
        public static int _110sdp = 0x7f070010;
        public static int _111sdp = 0x7f070011;
        public static int _112sdp = 0x7f070012;
        public static int _113sdp = 0x7f070013;
        public static int _114sdp = 0x7f070014;
        public static int _115sdp = 0x7f070015;
        public static int _116sdp = 0x7f070016;
        public static int _117sdp = 0x7f070017;
        public static int _118sdp = 0x7f070018;
        public static int _119sdp = 0x7f070019;
        public static int _11sdp = 0x7f07001a;
        /**
         * Worked check of the 12-step spacing: _119sdp holds 0x7f070019, _11sdp takes 0x7f07001a
         * right after it, no field in this class holds 0x7f07001b, and _120sdp begins at
         * 0x7f07001c, which is 12 above _110sdp's 0x7f070010.
         */
        public static int _120sdp = 0x7f07001c;
        public static int _121sdp = 0x7f07001d;
        public static int _122sdp = 0x7f07001e;
        public static int _123sdp = 0x7f07001f;
        public static int _124sdp = 0x7f070020;
        public static int _125sdp = 0x7f070021;
        public static int _126sdp = 0x7f070022;
        public static int _127sdp = 0x7f070023;
        public static int _128sdp = 0x7f070024;
        public static int _129sdp = 0x7f070025;
        public static int _12sdp = 0x7f070026;
        public static int _130sdp = 0x7f070028;
        public static int _131sdp = 0x7f070029;
        public static int _132sdp = 0x7f07002a;
        public static int _133sdp = 0x7f07002b;
        public static int _134sdp = 0x7f07002c;
        public static int _135sdp = 0x7f07002d;
        public static int _136sdp = 0x7f07002e;
        public static int _137sdp = 0x7f07002f;
        public static int _138sdp = 0x7f070030;
        public static int _139sdp = 0x7f070031;
        public static int _13sdp = 0x7f070032;
        public static int _140sdp = 0x7f070034;
        public static int _141sdp = 0x7f070035;
        public static int _142sdp = 0x7f070036;
        public static int _143sdp = 0x7f070037;
        public static int _144sdp = 0x7f070038;
        public static int _145sdp = 0x7f070039;
        public static int _146sdp = 0x7f07003a;
        public static int _147sdp = 0x7f07003b;
        public static int _148sdp = 0x7f07003c;
        public static int _149sdp = 0x7f07003d;
        public static int _14sdp = 0x7f07003e;
        /**
         * _150sdp at 0x7f070040 continues the spacing, since _140sdp holds 0x7f070034 and 0x34
         * plus 12 is 0x40. The values do not grow in step with the numbers in the names: _100sdp
         * to _101sdp is a step of 2, while _101sdp to _102sdp is a step of 1. The value for a
         * given name therefore has to be read from its field and cannot be computed by adding an
         * offset to another field's value.
         */
        public static int _150sdp = 0x7f070040;
        public static int _151sdp = 0x7f070041;
        public static int _152sdp = 0x7f070042;
        public static int _153sdp = 0x7f070043;
        public static int _154sdp = 0x7f070044;
        public static int _155sdp = 0x7f070045;
        public static int _156sdp = 0x7f070046;
        public static int _157sdp = 0x7f070047;
        public static int _158sdp = 0x7f070048;
        public static int _159sdp = 0x7f070049;
        public static int _15sdp = 0x7f07004a;
        public static int _160sdp = 0x7f07004c;
        public static int _161sdp = 0x7f07004d;
        public static int _162sdp = 0x7f07004e;
        public static int _163sdp = 0x7f07004f;
        public static int _164sdp = 0x7f070050;
        public static int _165sdp = 0x7f070051;
        public static int _166sdp = 0x7f070052;
        public static int _167sdp = 0x7f070053;
        public static int _168sdp = 0x7f070054;
        public static int _169sdp = 0x7f070055;
        public static int _16sdp = 0x7f070056;
        public static int _170sdp = 0x7f070058;
        public static int _171sdp = 0x7f070059;
        public static int _172sdp = 0x7f07005a;
        public static int _173sdp = 0x7f07005b;
        public static int _174sdp = 0x7f07005c;
        public static int _175sdp = 0x7f07005d;
        public static int _176sdp = 0x7f07005e;
        public static int _177sdp = 0x7f07005f;
        public static int _178sdp = 0x7f070060;
        public static int _179sdp = 0x7f070061;
        public static int _17sdp = 0x7f070062;
        public static int _180sdp = 0x7f070064;
        public static int _181sdp = 0x7f070065;
        public static int _182sdp = 0x7f070066;
        public static int _183sdp = 0x7f070067;
        public static int _184sdp = 0x7f070068;
        public static int _185sdp = 0x7f070069;
        public static int _186sdp = 0x7f07006a;
        public static int _187sdp = 0x7f07006b;
        public static int _188sdp = 0x7f07006c;
        public static int _189sdp = 0x7f07006d;
        public static int _18sdp = 0x7f07006e;
        public static int _190sdp = 0x7f070070;
        public static int _191sdp = 0x7f070071;
        public static int _192sdp = 0x7f070072;
        public static int _193sdp = 0x7f070073;
        public static int _194sdp = 0x7f070074;
        public static int _195sdp = 0x7f070075;
        public static int _196sdp = 0x7f070076;
        public static int _197sdp = 0x7f070077;
        public static int _198sdp = 0x7f070078;
        public static int _199sdp = 0x7f070079;
        /**
         * _19sdp at 0x7f07007a closes the last 1xx group as usual. The one-digit name _1sdp is
         * declared next, because "_19sdp" and "_1sdp" first differ at '9' versus 's', and the
         * digit sorts first.
         */
        public static int _19sdp = 0x7f07007a;
        /**
         * _1sdp holds 0x7f07007c, two above _19sdp, and _200sdp holds 0x7f07007e, two above _1sdp,
         * so both 0x7f07007b and 0x7f07007d are skipped. As a result the 2xx block starts 14 above
         * _190sdp (low byte 0x70 to 0x7e) rather than the 12 seen between groups.
         */
        public static int _1sdp = 0x7f07007c;
        /**
         * _200sdp opens a block laid out like the 1xx one, except that _200sdp to _201sdp steps by
         * 1. _200sdp to _209sdp take low bytes 0x7e to 0x87, _20sdp takes 0x88, 0x89 is skipped,
         * and _210sdp starts at 0x8a.
         */
        public static int _200sdp = 0x7f07007e;
        public static int _201sdp = 0x7f07007f;
        public static int _202sdp = 0x7f070080;
        public static int _203sdp = 0x7f070081;
        public static int _204sdp = 0x7f070082;
        public static int _205sdp = 0x7f070083;
        public static int _206sdp = 0x7f070084;
        public static int _207sdp = 0x7f070085;
        public static int _208sdp = 0x7f070086;
        public static int _209sdp = 0x7f070087;
        public static int _20sdp = 0x7f070088;
        public static int _210sdp = 0x7f07008a;
        public static int _211sdp = 0x7f07008b;
        public static int _212sdp = 0x7f07008c;
        public static int _213sdp = 0x7f07008d;
        public static int _214sdp = 0x7f07008e;
        public static int _215sdp = 0x7f07008f;
        public static int _216sdp = 0x7f070090;
        public static int _217sdp = 0x7f070091;
        public static int _218sdp = 0x7f070092;
        public static int _219sdp = 0x7f070093;
        public static int _21sdp = 0x7f070094;
        public static int _220sdp = 0x7f070096;
        public static int _221sdp = 0x7f070097;
        public static int _222sdp = 0x7f070098;
        public static int _223sdp = 0x7f070099;
        public static int _224sdp = 0x7f07009a;
        public static int _225sdp = 0x7f07009b;
        public static int _226sdp = 0x7f07009c;
        public static int _227sdp = 0x7f07009d;
        public static int _228sdp = 0x7f07009e;
        public static int _229sdp = 0x7f07009f;
        public static int _22sdp = 0x7f0700a0;
        public static int _230sdp = 0x7f0700a2;
        public static int _231sdp = 0x7f0700a3;
        public static int _232sdp = 0x7f0700a4;
        public static int _233sdp = 0x7f0700a5;
        public static int _234sdp = 0x7f0700a6;
        public static int _235sdp = 0x7f0700a7;
        public static int _236sdp = 0x7f0700a8;
        public static int _237sdp = 0x7f0700a9;
        public static int _238sdp = 0x7f0700aa;
        public static int _239sdp = 0x7f0700ab;
        public static int _23sdp = 0x7f0700ac;
        public static int _240sdp = 0x7f0700ae;
        public static int _241sdp = 0x7f0700af;
        public static int _242sdp = 0x7f0700b0;
        public static int _243sdp = 0x7f0700b1;
        public static int _244sdp = 0x7f0700b2;
        public static int _245sdp = 0x7f0700b3;
        public static int _246sdp = 0x7f0700b4;
        public static int _247sdp = 0x7f0700b5;
        public static int _248sdp = 0x7f0700b6;
        public static int _249sdp = 0x7f0700b7;
        public static int _24sdp = 0x7f0700b8;
        /**
         * Midway through the 2xx block the 12-step spacing between group starts still holds:
         * _240sdp at 0x7f0700ae, _250sdp at 0x7f0700ba, and _260sdp at 0x7f0700c6.
         */
        public static int _250sdp = 0x7f0700ba;
        public static int _251sdp = 0x7f0700bb;
        public static int _252sdp = 0x7f0700bc;
        public static int _253sdp = 0x7f0700bd;
        public static int _254sdp = 0x7f0700be;
        public static int _255sdp = 0x7f0700bf;
        public static int _256sdp = 0x7f0700c0;
        public static int _257sdp = 0x7f0700c1;
        public static int _258sdp = 0x7f0700c2;
        public static int _259sdp = 0x7f0700c3;
        public static int _25sdp = 0x7f0700c4;
        public static int _260sdp = 0x7f0700c6;
        public static int _261sdp = 0x7f0700c7;
        public static int _262sdp = 0x7f0700c8;
        public static int _263sdp = 0x7f0700c9;
        public static int _264sdp = 0x7f0700ca;
        public static int _265sdp = 0x7f0700cb;
        public static int _266sdp = 0x7f0700cc;
        public static int _267sdp = 0x7f0700cd;
        public static int _268sdp = 0x7f0700ce;
        public static int _269sdp = 0x7f0700cf;
        public static int _26sdp = 0x7f0700d0;
        public static int _270sdp = 0x7f0700d2;
        public static int _271sdp = 0x7f0700d3;
        public static int _272sdp = 0x7f0700d4;
        public static int _273sdp = 0x7f0700d5;
        public static int _274sdp = 0x7f0700d6;
        public static int _275sdp = 0x7f0700d7;
        public static int _276sdp = 0x7f0700d8;
        public static int _277sdp = 0x7f0700d9;
        public static int _278sdp = 0x7f0700da;
        public static int _279sdp = 0x7f0700db;
        public static int _27sdp = 0x7f0700dc;
        public static int _280sdp = 0x7f0700de;
        public static int _281sdp = 0x7f0700df;
        public static int _282sdp = 0x7f0700e0;
        public static int _283sdp = 0x7f0700e1;
        public static int _284sdp = 0x7f0700e2;
        public static int _285sdp = 0x7f0700e3;
        public static int _286sdp = 0x7f0700e4;
        public static int _287sdp = 0x7f0700e5;
        public static int _288sdp = 0x7f0700e6;
        public static int _289sdp = 0x7f0700e7;
        public static int _28sdp = 0x7f0700e8;
        public static int _290sdp = 0x7f0700ea;
        public static int _291sdp = 0x7f0700eb;
        public static int _292sdp = 0x7f0700ec;
        public static int _293sdp = 0x7f0700ed;
        public static int _294sdp = 0x7f0700ee;
        public static int _295sdp = 0x7f0700ef;
        public static int _296sdp = 0x7f0700f0;
        public static int _297sdp = 0x7f0700f1;
        public static int _298sdp = 0x7f0700f2;
        public static int _299sdp = 0x7f0700f3;
        public static int _29sdp = 0x7f0700f4;
        /**
         * _2sdp at 0x7f0700f6 plays the part that _1sdp played before. It sorts after _29sdp
         * (0x7f0700f4) and before _300sdp (0x7f0700f8), each neighbour two away, so 0x7f0700f5 and
         * 0x7f0700f7 are skipped.
         */
        public static int _2sdp = 0x7f0700f6;
        public static int _300sdp = 0x7f0700f8;
        public static int _301sdp = 0x7f0700f9;
        public static int _302sdp = 0x7f0700fa;
        public static int _303sdp = 0x7f0700fb;
        public static int _304sdp = 0x7f0700fc;
        public static int _305sdp = 0x7f0700fd;
        public static int _306sdp = 0x7f0700fe;
        public static int _307sdp = 0x7f0700ff;
        /**
         * _308sdp reaches 0x7f070100, right after _307sdp at 0x7f0700ff. The low byte rolling over
         * into the next byte is ordinary int arithmetic, so the sequence carries on without a
         * break and _309sdp follows at 0x7f070101.
         */
        public static int _308sdp = 0x7f070100;
        public static int _309sdp = 0x7f070101;
        public static int _30sdp = 0x7f070102;
        public static int _310sdp = 0x7f070104;
        public static int _311sdp = 0x7f070105;
        public static int _312sdp = 0x7f070106;
        public static int _313sdp = 0x7f070107;
        public static int _314sdp = 0x7f070108;
        public static int _315sdp = 0x7f070109;
        public static int _316sdp = 0x7f07010a;
        public static int _317sdp = 0x7f07010b;
        public static int _318sdp = 0x7f07010c;
        public static int _319sdp = 0x7f07010d;
        public static int _31sdp = 0x7f07010e;
        public static int _320sdp = 0x7f070110;
        public static int _321sdp = 0x7f070111;
        public static int _322sdp = 0x7f070112;
        public static int _323sdp = 0x7f070113;
        public static int _324sdp = 0x7f070114;
        public static int _325sdp = 0x7f070115;
        public static int _326sdp = 0x7f070116;
        public static int _327sdp = 0x7f070117;
        public static int _328sdp = 0x7f070118;
        public static int _329sdp = 0x7f070119;
        public static int _32sdp = 0x7f07011a;
        public static int _330sdp = 0x7f07011c;
        public static int _331sdp = 0x7f07011d;
        public static int _332sdp = 0x7f07011e;
        public static int _333sdp = 0x7f07011f;
        public static int _334sdp = 0x7f070120;
        public static int _335sdp = 0x7f070121;
        public static int _336sdp = 0x7f070122;
        public static int _337sdp = 0x7f070123;
        public static int _338sdp = 0x7f070124;
        public static int _339sdp = 0x7f070125;
        public static int _33sdp = 0x7f070126;
        public static int _340sdp = 0x7f070128;
        public static int _341sdp = 0x7f070129;
        public static int _342sdp = 0x7f07012a;
        public static int _343sdp = 0x7f07012b;
        public static int _344sdp = 0x7f07012c;
        public static int _345sdp = 0x7f07012d;
        public static int _346sdp = 0x7f07012e;
        public static int _347sdp = 0x7f07012f;
        public static int _348sdp = 0x7f070130;
        public static int _349sdp = 0x7f070131;
        public static int _34sdp = 0x7f070132;
        public static int _350sdp = 0x7f070134;
        public static int _351sdp = 0x7f070135;
        public static int _352sdp = 0x7f070136;
        public static int _353sdp = 0x7f070137;
        public static int _354sdp = 0x7f070138;
        public static int _355sdp = 0x7f070139;
        public static int _356sdp = 0x7f07013a;
        public static int _357sdp = 0x7f07013b;
        public static int _358sdp = 0x7f07013c;
        public static int _359sdp = 0x7f07013d;
        public static int _35sdp = 0x7f07013e;
        /**
         * Because values only rise down the file, no two fields share a value, so a value read at
         * run time maps back to exactly one name. That holds only while nothing assigns to these
         * fields; since they are public and not final, any assignment elsewhere can undo both the
         * uniqueness and the rising order.
         */
        public static int _360sdp = 0x7f070140;
        public static int _361sdp = 0x7f070141;
        public static int _362sdp = 0x7f070142;
        public static int _363sdp = 0x7f070143;
        public static int _364sdp = 0x7f070144;
        public static int _365sdp = 0x7f070145;
        public static int _366sdp = 0x7f070146;
        public static int _367sdp = 0x7f070147;
        public static int _368sdp = 0x7f070148;
        public static int _369sdp = 0x7f070149;
        public static int _36sdp = 0x7f07014a;
        public static int _370sdp = 0x7f07014c;
        public static int _371sdp = 0x7f07014d;
        public static int _372sdp = 0x7f07014e;
        public static int _373sdp = 0x7f07014f;
        public static int _374sdp = 0x7f070150;
        public static int _375sdp = 0x7f070151;
        public static int _376sdp = 0x7f070152;
        public static int _377sdp = 0x7f070153;
        public static int _378sdp = 0x7f070154;
        public static int _379sdp = 0x7f070155;
        public static int _37sdp = 0x7f070156;
        public static int _380sdp = 0x7f070158;
        public static int _381sdp = 0x7f070159;
        public static int _382sdp = 0x7f07015a;
        public static int _383sdp = 0x7f07015b;
        public static int _384sdp = 0x7f07015c;
        public static int _385sdp = 0x7f07015d;
        public static int _386sdp = 0x7f07015e;
        public static int _387sdp = 0x7f07015f;
        public static int _388sdp = 0x7f070160;
        public static int _389sdp = 0x7f070161;
        public static int _38sdp = 0x7f070162;
        public static int _390sdp = 0x7f070164;
        public static int _391sdp = 0x7f070165;
        public static int _392sdp = 0x7f070166;
        public static int _393sdp = 0x7f070167;
        public static int _394sdp = 0x7f070168;
        public static int _395sdp = 0x7f070169;
        public static int _396sdp = 0x7f07016a;
        public static int _397sdp = 0x7f07016b;
        public static int _398sdp = 0x7f07016c;
        public static int _399sdp = 0x7f07016d;
        public static int _39sdp = 0x7f07016e;
        /**
         * _3sdp at 0x7f070170 sits between _39sdp (0x7f07016e) and _400sdp (0x7f070172), with one
         * skipped value on each side, the same layout as _1sdp and _2sdp.
         */
        public static int _3sdp = 0x7f070170;
        /**
         * The 4xx block repeats the layout: _400sdp through _409sdp take 0x7f070172 to 0x7f07017b,
         * _40sdp takes 0x7f07017c, 0x7f07017d is skipped, and _410sdp starts at 0x7f07017e.
         */
        public static int _400sdp = 0x7f070172;
        public static int _401sdp = 0x7f070173;
        public static int _402sdp = 0x7f070174;
        public static int _403sdp = 0x7f070175;
        public static int _404sdp = 0x7f070176;
        public static int _405sdp = 0x7f070177;
        public static int _406sdp = 0x7f070178;
        public static int _407sdp = 0x7f070179;
        public static int _408sdp = 0x7f07017a;
        public static int _409sdp = 0x7f07017b;
        public static int _40sdp = 0x7f07017c;
        public static int _410sdp = 0x7f07017e;
        public static int _411sdp = 0x7f07017f;
        public static int _412sdp = 0x7f070180;
        public static int _413sdp = 0x7f070181;
        public static int _414sdp = 0x7f070182;
        public static int _415sdp = 0x7f070183;
        public static int _416sdp = 0x7f070184;
        public static int _417sdp = 0x7f070185;
        public static int _418sdp = 0x7f070186;
        public static int _419sdp = 0x7f070187;
        public static int _41sdp = 0x7f070188;
        public static int _420sdp = 0x7f07018a;
        public static int _421sdp = 0x7f07018b;
        public static int _422sdp = 0x7f07018c;
        public static int _423sdp = 0x7f07018d;
        public static int _424sdp = 0x7f07018e;
        public static int _425sdp = 0x7f07018f;
        public static int _426sdp = 0x7f070190;
        public static int _427sdp = 0x7f070191;
        public static int _428sdp = 0x7f070192;
        public static int _429sdp = 0x7f070193;
        public static int _42sdp = 0x7f070194;
        public static int _430sdp = 0x7f070196;
        public static int _431sdp = 0x7f070197;
        public static int _432sdp = 0x7f070198;
        public static int _433sdp = 0x7f070199;
        public static int _434sdp = 0x7f07019a;
        public static int _435sdp = 0x7f07019b;
        public static int _436sdp = 0x7f07019c;
        public static int _437sdp = 0x7f07019d;
        public static int _438sdp = 0x7f07019e;
        public static int _439sdp = 0x7f07019f;
        public static int _43sdp = 0x7f0701a0;
        public static int _440sdp = 0x7f0701a2;
        public static int _441sdp = 0x7f0701a3;
        public static int _442sdp = 0x7f0701a4;
        public static int _443sdp = 0x7f0701a5;
        public static int _444sdp = 0x7f0701a6;
        public static int _445sdp = 0x7f0701a7;
        public static int _446sdp = 0x7f0701a8;
        public static int _447sdp = 0x7f0701a9;
        public static int _448sdp = 0x7f0701aa;
        public static int _449sdp = 0x7f0701ab;
        public static int _44sdp = 0x7f0701ac;
        public static int _450sdp = 0x7f0701ae;
        public static int _451sdp = 0x7f0701af;
        public static int _452sdp = 0x7f0701b0;
        public static int _453sdp = 0x7f0701b1;
        public static int _454sdp = 0x7f0701b2;
        public static int _455sdp = 0x7f0701b3;
        public static int _456sdp = 0x7f0701b4;
        public static int _457sdp = 0x7f0701b5;
        public static int _458sdp = 0x7f0701b6;
        public static int _459sdp = 0x7f0701b7;
        public static int _45sdp = 0x7f0701b8;
        public static int _460sdp = 0x7f0701ba;
        public static int _461sdp = 0x7f0701bb;
        public static int _462sdp = 0x7f0701bc;
        public static int _463sdp = 0x7f0701bd;
        public static int _464sdp = 0x7f0701be;
        public static int _465sdp = 0x7f0701bf;
        public static int _466sdp = 0x7f0701c0;
        public static int _467sdp = 0x7f0701c1;
        public static int _468sdp = 0x7f0701c2;
        public static int _469sdp = 0x7f0701c3;
        public static int _46sdp = 0x7f0701c4;
        public static int _470sdp = 0x7f0701c6;
        public static int _471sdp = 0x7f0701c7;
        public static int _472sdp = 0x7f0701c8;
        public static int _473sdp = 0x7f0701c9;
        public static int _474sdp = 0x7f0701ca;
        public static int _475sdp = 0x7f0701cb;
        public static int _476sdp = 0x7f0701cc;
        public static int _477sdp = 0x7f0701cd;
        public static int _478sdp = 0x7f0701ce;
        public static int _479sdp = 0x7f0701cf;
        public static int _47sdp = 0x7f0701d0;
        public static int _480sdp = 0x7f0701d2;
        public static int _481sdp = 0x7f0701d3;
        public static int _482sdp = 0x7f0701d4;
        public static int _483sdp = 0x7f0701d5;
        public static int _484sdp = 0x7f0701d6;
        public static int _485sdp = 0x7f0701d7;
        public static int _486sdp = 0x7f0701d8;
        public static int _487sdp = 0x7f0701d9;
        public static int _488sdp = 0x7f0701da;
        public static int _489sdp = 0x7f0701db;
        public static int _48sdp = 0x7f0701dc;
        public static int _490sdp = 0x7f0701de;
        public static int _491sdp = 0x7f0701df;
        public static int _492sdp = 0x7f0701e0;
        public static int _493sdp = 0x7f0701e1;
        public static int _494sdp = 0x7f0701e2;
        public static int _495sdp = 0x7f0701e3;
        public static int _496sdp = 0x7f0701e4;
        public static int _497sdp = 0x7f0701e5;
        public static int _498sdp = 0x7f0701e6;
        public static int _499sdp = 0x7f0701e7;
        public static int _49sdp = 0x7f0701e8;
        /**
         * _4sdp at 0x7f0701ea, between _49sdp (0x7f0701e8) and _500sdp (0x7f0701ec), again leaves
         * one value untaken on each side.
         */
        public static int _4sdp = 0x7f0701ea;
        /**
         * _500sdp to _509sdp take 0x7f0701ec to 0x7f0701f5, _50sdp takes 0x7f0701f6, and _510sdp
         * starts at 0x7f0701f8. The low 16 bits pass 0x200 at _518sdp, which has no effect on the
         * order.
         */
        public static int _500sdp = 0x7f0701ec;
        public static int _501sdp = 0x7f0701ed;
        public static int _502sdp = 0x7f0701ee;
        public static int _503sdp = 0x7f0701ef;
        public static int _504sdp = 0x7f0701f0;
        public static int _505sdp = 0x7f0701f1;
        public static int _506sdp = 0x7f0701f2;
        public static int _507sdp = 0x7f0701f3;
        public static int _508sdp = 0x7f0701f4;
        public static int _509sdp = 0x7f0701f5;
        public static int _50sdp = 0x7f0701f6;
        public static int _510sdp = 0x7f0701f8;
        public static int _511sdp = 0x7f0701f9;
        public static int _512sdp = 0x7f0701fa;
        public static int _513sdp = 0x7f0701fb;
        public static int _514sdp = 0x7f0701fc;
        public static int _515sdp = 0x7f0701fd;
        public static int _516sdp = 0x7f0701fe;
        public static int _517sdp = 0x7f0701ff;
        public static int _518sdp = 0x7f070200;
        public static int _519sdp = 0x7f070201;
        public static int _51sdp = 0x7f070202;
        public static int _520sdp = 0x7f070204;
        public static int _521sdp = 0x7f070205;
        public static int _522sdp = 0x7f070206;
        public static int _523sdp = 0x7f070207;
        public static int _524sdp = 0x7f070208;
        public static int _525sdp = 0x7f070209;
        public static int _526sdp = 0x7f07020a;
        public static int _527sdp = 0x7f07020b;
        public static int _528sdp = 0x7f07020c;
        public static int _529sdp = 0x7f07020d;
        public static int _52sdp = 0x7f07020e;
        public static int _530sdp = 0x7f070210;
        public static int _531sdp = 0x7f070211;
        public static int _532sdp = 0x7f070212;
        public static int _533sdp = 0x7f070213;
        public static int _534sdp = 0x7f070214;
        public static int _535sdp = 0x7f070215;
        public static int _536sdp = 0x7f070216;
        public static int _537sdp = 0x7f070217;
        public static int _538sdp = 0x7f070218;
        public static int _539sdp = 0x7f070219;
        public static int _53sdp = 0x7f07021a;
        /**
         * Every value in the class lies between 0x7f070003 and 0x7f0702fa, below Integer.MAX_VALUE
         * (0x7fffffff). Each field therefore holds a positive int, and signed comparison orders
         * them the same way as the hexadecimal literals.
         */
        public static int _540sdp = 0x7f07021c;
        public static int _541sdp = 0x7f07021d;
        public static int _542sdp = 0x7f07021e;
        public static int _543sdp = 0x7f07021f;
        public static int _544sdp = 0x7f070220;
        public static int _545sdp = 0x7f070221;
        public static int _546sdp = 0x7f070222;
        public static int _547sdp = 0x7f070223;
        public static int _548sdp = 0x7f070224;
        public static int _549sdp = 0x7f070225;
        public static int _54sdp = 0x7f070226;
        public static int _550sdp = 0x7f070228;
        public static int _551sdp = 0x7f070229;
        public static int _552sdp = 0x7f07022a;
        public static int _553sdp = 0x7f07022b;
        public static int _554sdp = 0x7f07022c;
        public static int _555sdp = 0x7f07022d;
        public static int _556sdp = 0x7f07022e;
        public static int _557sdp = 0x7f07022f;
        public static int _558sdp = 0x7f070230;
        public static int _559sdp = 0x7f070231;
        public static int _55sdp = 0x7f070232;
        public static int _560sdp = 0x7f070234;
        public static int _561sdp = 0x7f070235;
        public static int _562sdp = 0x7f070236;
        public static int _563sdp = 0x7f070237;
        public static int _564sdp = 0x7f070238;
        public static int _565sdp = 0x7f070239;
        public static int _566sdp = 0x7f07023a;
        public static int _567sdp = 0x7f07023b;
        public static int _568sdp = 0x7f07023c;
        public static int _569sdp = 0x7f07023d;
        public static int _56sdp = 0x7f07023e;
        public static int _570sdp = 0x7f070240;
        public static int _571sdp = 0x7f070241;
        public static int _572sdp = 0x7f070242;
        public static int _573sdp = 0x7f070243;
        public static int _574sdp = 0x7f070244;
        public static int _575sdp = 0x7f070245;
        public static int _576sdp = 0x7f070246;
        public static int _577sdp = 0x7f070247;
        public static int _578sdp = 0x7f070248;
        public static int _579sdp = 0x7f070249;
        public static int _57sdp = 0x7f07024a;
        public static int _580sdp = 0x7f07024c;
        public static int _581sdp = 0x7f07024d;
        public static int _582sdp = 0x7f07024e;
        public static int _583sdp = 0x7f07024f;
        public static int _584sdp = 0x7f070250;
        public static int _585sdp = 0x7f070251;
        public static int _586sdp = 0x7f070252;
        public static int _587sdp = 0x7f070253;
        public static int _588sdp = 0x7f070254;
        public static int _589sdp = 0x7f070255;
        public static int _58sdp = 0x7f070256;
        public static int _590sdp = 0x7f070258;
        public static int _591sdp = 0x7f070259;
        public static int _592sdp = 0x7f07025a;
        public static int _593sdp = 0x7f07025b;
        public static int _594sdp = 0x7f07025c;
        public static int _595sdp = 0x7f07025d;
        public static int _596sdp = 0x7f07025e;
        public static int _597sdp = 0x7f07025f;
        public static int _598sdp = 0x7f070260;
        public static int _599sdp = 0x7f070261;
        public static int _59sdp = 0x7f070262;
        /**
         * _5sdp at 0x7f070264 follows _59sdp (0x7f070262) and precedes _600sdp (0x7f070266),
         * skipping 0x7f070263 and 0x7f070265. This closes the last hundreds block that has the
         * eleven-name groups.
         */
        public static int _5sdp = 0x7f070264;
        /**
         * _600sdp is the only 6xx name, so it forms a group by itself. It sorts before _60sdp
         * because '0' precedes 's', and _60sdp takes the very next value, 0x7f070267, with nothing
         * skipped between them.
         */
        public static int _600sdp = 0x7f070266;
        public static int _60sdp = 0x7f070267;
        /**
         * From _61sdp onward each field is two above the one before: _60sdp 0x7f070267, _61sdp
         * 0x7f070269, _62sdp 0x7f07026b, so every other value is skipped. With no three-digit
         * names left, the two-digit names run in plain numeric order within each tens digit.
         */
        public static int _61sdp = 0x7f070269;
        public static int _62sdp = 0x7f07026b;
        public static int _63sdp = 0x7f07026d;
        public static int _64sdp = 0x7f07026f;
        public static int _65sdp = 0x7f070271;
        public static int _66sdp = 0x7f070273;
        public static int _67sdp = 0x7f070275;
        public static int _68sdp = 0x7f070277;
        public static int _69sdp = 0x7f070279;
        /**
         * _6sdp lands between _69sdp and _70sdp by character order and keeps the uniform step of 2
         * (0x279, 0x27b, 0x27d in the low bits). In this stretch a one-digit name changes nothing
         * in the spacing, and _7sdp (0x291) and _8sdp (0x2a7) follow the same rule.
         */
        public static int _6sdp = 0x7f07027b;
        public static int _70sdp = 0x7f07027d;
        public static int _71sdp = 0x7f07027f;
        public static int _72sdp = 0x7f070281;
        public static int _73sdp = 0x7f070283;
        public static int _74sdp = 0x7f070285;
        public static int _75sdp = 0x7f070287;
        public static int _76sdp = 0x7f070289;
        public static int _77sdp = 0x7f07028b;
        public static int _78sdp = 0x7f07028d;
        public static int _79sdp = 0x7f07028f;
        public static int _7sdp = 0x7f070291;
        public static int _80sdp = 0x7f070293;
        public static int _81sdp = 0x7f070295;
        public static int _82sdp = 0x7f070297;
        public static int _83sdp = 0x7f070299;
        public static int _84sdp = 0x7f07029b;
        public static int _85sdp = 0x7f07029d;
        public static int _86sdp = 0x7f07029f;
        public static int _87sdp = 0x7f0702a1;
        public static int _88sdp = 0x7f0702a3;
        public static int _89sdp = 0x7f0702a5;
        public static int _8sdp = 0x7f0702a7;
        public static int _90sdp = 0x7f0702a9;
        public static int _91sdp = 0x7f0702ab;
        public static int _92sdp = 0x7f0702ad;
        public static int _93sdp = 0x7f0702af;
        public static int _94sdp = 0x7f0702b1;
        public static int _95sdp = 0x7f0702b3;
        public static int _96sdp = 0x7f0702b5;
        public static int _97sdp = 0x7f0702b7;
        public static int _98sdp = 0x7f0702b9;
        public static int _99sdp = 0x7f0702bb;
        /**
         * _9sdp at 0x7f0702bd holds the highest value among the names without minus. The 600
         * positive names span 0x7f070003 to 0x7f0702bd, which is 699 numbers, so 99 of them are
         * skipped. All _minus names sort after this one because, after the underscore, a digit
         * (0x30 to 0x39) precedes the letter 'm' (0x6d).
         */
        public static int _9sdp = 0x7f0702bd;
        /**
         * Names for negative amounts spell out minus, since '-' cannot appear in a Java
         * identifier. _minus10sdp takes 0x7f0702bf, with 0x7f0702be skipped after _9sdp. From here
         * on, each field is exactly one above the previous one.
         */
        public static int _minus10sdp = 0x7f0702bf;
        public static int _minus11sdp = 0x7f0702c0;
        public static int _minus12sdp = 0x7f0702c1;
        public static int _minus13sdp = 0x7f0702c2;
        public static int _minus14sdp = 0x7f0702c3;
        public static int _minus15sdp = 0x7f0702c4;
        public static int _minus16sdp = 0x7f0702c5;
        public static int _minus17sdp = 0x7f0702c6;
        public static int _minus18sdp = 0x7f0702c7;
        public static int _minus19sdp = 0x7f0702c8;
        /**
         * _minus1sdp follows _minus19sdp (0x7f0702c8) at 0x7f0702c9 for the same character-order
         * reason that _1sdp follows _19sdp. Here, though, no value is skipped on either side, and
         * _minus20sdp is 0x7f0702ca.
         */
        public static int _minus1sdp = 0x7f0702c9;
        public static int _minus20sdp = 0x7f0702ca;
        public static int _minus21sdp = 0x7f0702cb;
        public static int _minus22sdp = 0x7f0702cc;
        public static int _minus23sdp = 0x7f0702cd;
        public static int _minus24sdp = 0x7f0702ce;
        public static int _minus25sdp = 0x7f0702cf;
        public static int _minus26sdp = 0x7f0702d0;
        public static int _minus27sdp = 0x7f0702d1;
        public static int _minus28sdp = 0x7f0702d2;
        public static int _minus29sdp = 0x7f0702d3;
        public static int _minus2sdp = 0x7f0702d4;
        public static int _minus30sdp = 0x7f0702d5;
        public static int _minus31sdp = 0x7f0702d6;
        public static int _minus32sdp = 0x7f0702d7;
        public static int _minus33sdp = 0x7f0702d8;
        public static int _minus34sdp = 0x7f0702d9;
        public static int _minus35sdp = 0x7f0702da;
        public static int _minus36sdp = 0x7f0702db;
        public static int _minus37sdp = 0x7f0702dc;
        public static int _minus38sdp = 0x7f0702dd;
        public static int _minus39sdp = 0x7f0702de;
        public static int _minus3sdp = 0x7f0702df;
        public static int _minus40sdp = 0x7f0702e0;
        public static int _minus41sdp = 0x7f0702e1;
        public static int _minus42sdp = 0x7f0702e2;
        public static int _minus43sdp = 0x7f0702e3;
        public static int _minus44sdp = 0x7f0702e4;
        public static int _minus45sdp = 0x7f0702e5;
        public static int _minus46sdp = 0x7f0702e6;
        public static int _minus47sdp = 0x7f0702e7;
        public static int _minus48sdp = 0x7f0702e8;
        public static int _minus49sdp = 0x7f0702e9;
        /**
         * _minus4sdp at 0x7f0702ea sits after _minus49sdp (0x7f0702e9) and before _minus50sdp
         * (0x7f0702eb), each exactly one apart.
         */
        public static int _minus4sdp = 0x7f0702ea;
        public static int _minus50sdp = 0x7f0702eb;
        public static int _minus51sdp = 0x7f0702ec;
        public static int _minus52sdp = 0x7f0702ed;
        public static int _minus53sdp = 0x7f0702ee;
        public static int _minus54sdp = 0x7f0702ef;
        public static int _minus55sdp = 0x7f0702f0;
        public static int _minus56sdp = 0x7f0702f1;
        public static int _minus57sdp = 0x7f0702f2;
        public static int _minus58sdp = 0x7f0702f3;
        public static int _minus59sdp = 0x7f0702f4;
        public static int _minus5sdp = 0x7f0702f5;
        /**
         * _minus60sdp is the largest negative amount and, like _600sdp, no longer name begins with
         * its digits. The single-digit names _minus6sdp to _minus9sdp therefore follow it
         * directly, at 0x7f0702f7 to 0x7f0702fa.
         */
        public static int _minus60sdp = 0x7f0702f6;
        public static int _minus6sdp = 0x7f0702f7;
        public static int _minus7sdp = 0x7f0702f8;
        public static int _minus8sdp = 0x7f0702f9;
        /**
         * This is the last and highest value in the class. The 60 _minus fields fill 0x7f0702bf to
         * 0x7f0702fa, exactly 60 numbers, so this block has no skipped values, unlike the 600
         * positive names spread over 699 numbers.
         */
        public static int _minus9sdp = 0x7f0702fa;
}
