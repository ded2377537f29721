package com.dalvaza;

/**
 * Resource identifier holder. Declares the nested classes for string, style,
 * styleable and xml resource constants.
 */
public final class R {
	public static final class string {
		public static final int merchant_select_distance=0x7f070013;
		public static final int merchant_select_sorttype=0x7f070014;
		public static final int rank_times=0x7f070015;
		public static final int welcome=0x7f07000a;
		public static final int uploadprice_select_storename=0x7f07000f;
		public static final int uploadprice_select_substorename=0x7f070010;
		public static final int select_keyword_type=0x7f07002d;
		public static final int select_goods=0x7f07002b;
		public static final int select_format=0x7f07002c;
		public static final int select_goods_type=0x7f07002e;
		public static final int select_goods_subtype=0x7f07002f;
		public static final int select_type=0x7f070034;
		public static final int select_area=0x7f070033;
		public static final int select_shop_area=0x7f070031;
		public static final int select_shop_district=0x7f070030;
		public static final int select_shop_type=0x7f070032;
		public static final int result_text=0x7f070021;
		public static final int result_product=0x7f070022;
		public static final int scanact=0x7f070036;
		public static final int msg_default_format=0x7f070037;
		public static final int msg_default_type=0x7f070038;
		public static final int quit_title=0x7f070051;
		public static final int quit_desc=0x7f070052;
		public static final int menu_tencentweibo=0x7f07006b;
		public static final int menu_update=0x7f070062;
		public static final int weibologin=0x7f070055;
		public static final int register=0x7f070056;
		public static final int weibotitle=0x7f070059;
		public static final int title_sina=0x7f07005c;
		public static final int title_qq=0x7f07005d;
		public static final int title_renren=0x7f07005e;
		public static final int title_kaixin=0x7f07005f;
		public static final int tips_nosms=0x7f07005b;
		public static final int send_fb=0x7f07006d;
		public static final int registersinaweibomsg=0x7f07006f;
		public static final int registersinaweiboresult=0x7f070070;
		public static final int wccdictionary_info1=0x7f0700af;
		public static final int wccdictionary_info2=0x7f0700b0;
		public static final int setupfailure=0x7f0701ac;
		public static final int pause=0x7f0701aa;
		public static final int start=0x7f0701a8;
		public static final int stop=0x7f0701a9;
		
		public static final int yes=0x7f0701ae;
		public static final int no=0x7f0701af;
		
		public static final int scan_2d_message=0x7f07007b;
		public static final int scan_wepc_message=0x7f07007c;
		public static final int scan_39_message=0x7f07007d;
		public static final int scan_1d_message=0x7f07007e;
		public static final int scan_descrption=0x7f07007f;
		
		public static final int upomp_bypay_linkerror=0x7f0700b3;
		public static final int upomp_bypay_fileerror=0x7f0700b4;
		public static final int upomp_bypay_cancel=0x7f0700dc;
		public static final int upomp_bypay_error=0x7f0700b2;
		public static final int upomp_bypay_hint=0x7f0700cb;
		public static final int upomp_bypay_welcome=0x7f0700ca;
		public static final int upomp_bypay_firstcardid=0x7f0700c6;
		public static final int upomp_bypay_selectcard=0x7f0700c5;
		public static final int upomp_bypay_firstmobilenum=0x7f0700bd;
		public static final int upomp_bypay_loading=0x7f0700c0;
		public static final int upomp_bypay_thirdmobilenum=0x7f0700bf;
		public static final int upomp_bypay_secondcardid=0x7f0700c7;
		public static final int upomp_bypay_firstcardpsw=0x7f0700c8;
		public static final int upomp_bypay_secondcardpsw=0x7f0700c9;
		public static final int upomp_bypay_sixtotwelve=0x7f0700bb;
		public static final int upomp_bypay_twotosixteen=0x7f0700bc;
		public static final int upomp_bypay_sixtotwenty=0x7f0700ba;
		public static final int upomp_bypay_secondmobilenum=0x7f0700be;
		public static final int upomp_bypay_get=0x7f0700b7;
		public static final int upomp_bypay_please=0x7f0700b5;
		public static final int upomp_bypay_sendMac=0x7f0700b6;
		public static final int upomp_bypay_sessionhint=0x7f0700b1;
		public static final int upomp_bypay_debitcard=0x7f0700b8;
		public static final int upomp_bypay_creditcard=0x7f0700b9;
		public static final int upomp_bypay_username=0x7f0700c2;
		public static final int upomp_bypay_date=0x7f0700d0;
		public static final int upomp_bypay_secondshortmessagesecuritycode=0x7f0700c4;
		public static final int upomp_bypay_firstshortmessagesecuritycode=0x7f0700c3;
		public static final int upomp_bypay_register=0x7f0700c1;
		public static final int upomp_bypay_securityquestionanswer=0x7f0700d2;
		public static final int upomp_bypay_securityissue=0x7f0700d1;
		public static final int upomp_bypay_checkcode=0x7f0700d3;
		public static final int upomp_bypay_payamount=0x7f0700d4;
		public static final int upomp_bypay_backnum=0x7f0700d5;
		public static final int upomp_bypay_affirm=0x7f0700d6;
		public static final int upomp_bypay_return=0x7f0700d7;
		public static final int upomp_bypay_failcause=0x7f0700d8;
		public static final int upomp_bypay_next=0x7f0700db;
		public static final int upomp_bypay_getpass=0x7f0700dd;
		public static final int upomp_bypay_cardtype=0x7f0700de;
		public static final int upomp_bypay_returnlist=0x7f0700df;
		public static final int upomp_bypay_cardunknown=0x7f0700e0;
		public static final int upomp_bypay_removecard=0x7f0700e1;
		public static final int upomp_bypay_changedefultcard=0x7f0700e3;
		public static final int upomp_bypay_affirmremovecard=0x7f0700e2;
		public static final int upomp_bypay_affirmchangedefultcard=0x7f0700e4;
		public static final int upomp_bypay_cardmanage=0x7f0700d9;
		public static final int upomp_bypay_gantan=0x7f0700da;
		public static final int upomp_bypay_editpass=0x7f0700cc;
		public static final int upomp_bypay_editinfo=0x7f0700cd;
		public static final int upomp_bypay_selectdate=0x7f0700cf;
		public static final int upomp_bypay_prompt=0x7f0700e5;
		public static final int upomp_bypay_selectsucceed=0x7f0700e6;
		public static final int upomp_bypay_selectfail=0x7f0700e7;
		public static final int upomp_bypay_updatelist=0x7f0700e8;
		public static final int upomp_bypay_balance=0x7f0700e9;
		public static final int upomp_bypay_enternewpsw=0x7f0700ec;
		public static final int upomp_bypay_newpsw=0x7f0700eb;
		public static final int upomp_bypay_changepswsucceed=0x7f0700ea;
		public static final int upomp_bypay_logined=0x7f0700ed;
		public static final int upomp_bypay_payfail=0x7f0700ee;
		public static final int upomp_bypay_yuan=0x7f0700ef;
		public static final int upomp_bypay_accountmainactivity_header=0x7f0700f0;
		public static final int upomp_bypay_accountmain_myinfo=0x7f0700f1;
		public static final int upomp_bypay_accountmain_username=0x7f0700f2;
		public static final int upomp_bypay_accountmain_email=0x7f0700f3;
		public static final int upomp_bypay_addcard_cvn2=0x7f0700f5;
		public static final int upomp_bypay_addcard_binduser=0x7f0700f4;
		public static final int upomp_bypay_addcard_selectdefultcard=0x7f0700f6;
		public static final int upomp_bypay_addcard=0x7f0700ce;
		public static final int upomp_bypay_balanceresult_balance=0x7f0700f7;
		public static final int upomp_bypay_balanceresult_balancesucceed=0x7f0700f8;
		public static final int upomp_bypay_balanceresult_balancefail=0x7f0700f9;
		public static final int upomp_bypay_balanceresult_balancenumber=0x7f0700fa;
		public static final int upomp_bypay_balanceresult_yuan=0x7f0700fb;
		public static final int upomp_bypay_bankrestlt_succeed=0x7f0700fc;
		public static final int upomp_bypay_bankrestlt_continuebank=0x7f0700ff;
		public static final int upomp_bypay_bankrestlt_cardid=0x7f0700fe;
		public static final int upomp_bypay_bankrestlt_fail=0x7f0700fd;
		public static final int upomp_bypay_cardinfo_hint1=0x7f070100;
		public static final int upomp_bypay_cardinfo_hint2=0x7f070101;
		public static final int upomp_bypay_cardinfo_removecardsucceed=0x7f070102;
		public static final int upomp_bypay_cardinfo=0x7f070103;
		public static final int upomp_bypay_cardinfo_issuercard=0x7f070104;
		public static final int upomp_bypay_cardinfo_cardid=0x7f070105;
		public static final int upomp_bypay_cardmainactivity_firstlogin=0x7f070106;
		public static final int upomp_bypay_cardmainactivity_defultcard=0x7f070107;
		public static final int upomp_bypay_cardmainactivity_cancelbanksucced=0x7f070108;
		public static final int upomp_bypay_cardmainactivity_issuedcard=0x7f070109;
		public static final int upomp_bypay_cardmainactivity_cardtype=0x7f07010a;
		public static final int upomp_bypay_cardmainactivity_cardid=0x7f07010b;
		public static final int upomp_bypay_cardmainactivity_close=0x7f07010c;
		public static final int upomp_bypay_cardmain_relevancecard=0x7f07010d;
		public static final int upomp_bypay_cardmain_norelevancecard=0x7f07010e;
		public static final int upomp_bypay_cardmain_hint1=0x7f07010f;
		public static final int upomp_bypay_cardmain_hint2=0x7f070110;
		public static final int upomp_bypay_editinfoactivity_nochange=0x7f070111;
		public static final int upomp_bypay_editinfoactivity_inputtelnum=0x7f070112;
		public static final int upomp_bypay_editinfoactivity_inputtelnum1=0x7f070113;
		public static final int upomp_bypay_editinfoactivity_changetelfail=0x7f070114;
		public static final int upomp_bypay_editinfoactivity_changetelsucceed=0x7f070115;
		public static final int upomp_bypay_editinfo_registertel=0x7f070116;
		public static final int upomp_bypay_editinfo_oldtel=0x7f070117;
		public static final int upomp_bypay_editinfo_oldtelhint=0x7f070118;
		public static final int upomp_bypay_editinfo_newtel=0x7f070119;
		public static final int upomp_bypay_editinfo_newtelhint=0x7f07011a;
		public static final int upomp_bypay_editinfo_hint=0x7f07011b;
		public static final int upomp_bypay_editpass_oldpswhint=0x7f07011f;
		public static final int upomp_bypay_editpass_oldpsw=0x7f07011e;
		public static final int upomp_bypay_editpassactivity_inputoldpsw=0x7f07011c;
		public static final int upomp_bypay_editpassactivity_oldpswfail=0x7f07011d;
		public static final int upomp_bypay_getpassactivity_updatepsw=0x7f070120;
		public static final int upomp_bypay_loginactivity_userlogin=0x7f070121;
		public static final int upomp_bypay_loginactivity_loginsucceed=0x7f070122;
		public static final int upomp_bypay_loginactivity_loginfail=0x7f070123;
		public static final int upomp_bypay_login_username=0x7f070124;
		public static final int upomp_bypay_login_psw=0x7f070125;
		public static final int upomp_bypay_login_webvalidcode=0x7f070126;
		public static final int upomp_bypay_login_hint=0x7f070127;
		public static final int upomp_bypay_pay_it_previewdifferent=0x7f070128;
		public static final int upomp_bypay_pay_it_approvepay=0x7f070129;
		public static final int upomp_bypay_pay_it_expresspay=0x7f07012a;
		public static final int upomp_bypay_pay_it_preventfish=0x7f07012c;
		public static final int upomp_bypay_pay_it_valuecardpay=0x7f07012b;
		public static final int upomp_bypay_pay_it_bankmobilenum=0x7f07012d;
		public static final int upomp_bypay_pay_it_securitycode=0x7f07012e;
		public static final int upomp_bypay_pay_it_pleaseaddcard=0x7f07012f;
		public static final int upomp_bypay_pay_it_paycardnum=0x7f070130;
		public static final int upomp_bypay_pay_it_other=0x7f070131;
		public static final int upomp_bypay_pay_it_valueacrdtype=0x7f070132;
		public static final int upomp_bypay_pay_it_choosevalueacrdtype=0x7f070133;
		public static final int upomp_bypay_pay_it_valueacrdnum=0x7f070134;
		public static final int upomp_bypay_pay_it_valueacrdcode=0x7f070135;
		public static final int upomp_bypay_pay_it_secondcheckcode=0x7f070136;
		public static final int upomp_bypay_pay_it_cvn2=0x7f070137;
		public static final int upomp_bypay_pay_it_cardid=0x7f070138;
		public static final int upomp_bypay_pay_it_cardpsw=0x7f070139;
		public static final int upomp_bypay_pay_it_inputtel=0x7f07013a;
		public static final int upomp_bypay_pay_it_getmac=0x7f07013b;
		public static final int upomp_bypay_pay_it_macfail=0x7f07013c;
		public static final int upomp_bypay_pay_it_getlistfail=0x7f07013d;
		public static final int upomp_bypay_pay_it_selectcard=0x7f07013e;
		public static final int upomp_bypay_pay_it_defultcard=0x7f07013f;
		public static final int upomp_bypay_pay_it_changecard=0x7f070140;
		public static final int upomp_bypay_pay_it_yesornopay=0x7f070141;
		public static final int upomp_bypay_pay_it_selectmm=0x7f070142;
		public static final int upomp_bypay_pay_it_selectyy=0x7f070143;
		public static final int upomp_bypay_pay_it_hint_normal=0x7f070144;
		public static final int upomp_bypay_pay_it_hint_auth=0x7f070145;
		public static final int upomp_bypay_pay_it_hint_valuecard=0x7f070146;
		public static final int upomp_bypay_pay_main_tradeverify=0x7f070147;
		public static final int upomp_bypay_pay_main_merchantname=0x7f070148;
		public static final int upomp_bypay_pay_main_secondindentnum=0x7f070149;
		public static final int upomp_bypay_pay_main_secondpayamount=0x7f07014a;
		public static final int upomp_bypay_pay_main_secondexchangetime=0x7f07014b;
		public static final int upomp_bypay_pay_main_moneytype=0x7f07014c;
		public static final int upomp_bypay_pay_main_tradetype=0x7f07014d;
		public static final int upomp_bypay_pay_main_immediatelypay=0x7f07014e;
		public static final int upomp_bypay_pay_main_cancelpay=0x7f07014f;
		public static final int upomp_bypay_pay_main_checkinfocarefully=0x7f070150;
		public static final int upomp_bypay_pay_result_traderesult=0x7f070151;
		public static final int upomp_bypay_pay_result_indentnum=0x7f070152;
		public static final int upomp_bypay_pay_result_exchangetime=0x7f070153;
		public static final int upomp_bypay_pay_result_traderesult_maohao=0x7f070154;
		public static final int upomp_bypay_pay_result_paysucceed=0x7f070155;
		public static final int upomp_bypay_pay_result_tradeturnover=0x7f070156;
		public static final int upomp_bypay_pay_result_returnmerchant=0x7f070157;
		public static final int upomp_bypay_pay_result_failinfo=0x7f070158;
		public static final int upomp_bypay_registeractivity_register=0x7f070159;
		public static final int upomp_bypay_register_password=0x7f07015a;
		public static final int upomp_bypay_register_makesurepassword=0x7f07015b;
		public static final int upomp_bypay_register_email=0x7f07015c;
		public static final int upomp_bypay_register_emailhint=0x7f07015d;
		public static final int upomp_bypay_register_setsecuritypromptquestion=0x7f07015e;
		public static final int upomp_bypay_register_customquestion=0x7f07015f;
		public static final int upomp_bypay_register_iagreewithuserdeal=0x7f070160;
		public static final int upomp_bypay_registeractivity_yes=0x7f070161;
		public static final int upomp_bypay_registeractivity_succeed=0x7f070162;
		public static final int upomp_bypay_registeractivity_usernamerepeat=0x7f070163;
		public static final int upomp_bypay_splash_loading=0x7f070164;
		public static final int upomp_bypay_splash_version=0x7f070165;
		public static final int upomp_bypay_splash_info=0x7f070166;
		public static final int upomp_bypay_carddialog_select=0x7f070167;
		public static final int upomp_bypay_carddialog_seecardinfo=0x7f070168;
		public static final int upomp_bypay_keyboard_clear=0x7f070169;
		public static final int upomp_bypay_keyboard_number=0x7f07016a;
		public static final int upomp_bypay_keyboard_letter=0x7f07016b;
		public static final int upomp_bypay_keyboard_symbol=0x7f07016c;
		public static final int upomp_bypay_loading1dialog_loading=0x7f07016d;
		public static final int upomp_bypay_splashactivity_initfail=0x7f07016e;
		public static final int upomp_bypay_splashactivity_quit=0x7f07016f;
		public static final int upomp_bypay_splashactivity_rmb=0x7f070170;
		public static final int upomp_bypay_splashactivity_pay=0x7f070171;
		public static final int upomp_bypay_splashactivity_custom=0x7f070172;
		
		public static final int upomp_bypay_utils_inputusername=0x7f070173;
		public static final int upomp_bypay_utils_inputusernamefail=0x7f070174;
		public static final int upomp_bypay_utils_enterquit=0x7f070177;
		public static final int upomp_bypay_utils_inputpsw=0x7f070175;
		public static final int upomp_bypay_utils_inputpswinfo=0x7f070176;
		public static final int upomp_bypay_utils_inputloginusername=0x7f070178;
		public static final int upomp_bypay_utils_inputloginusernamefail=0x7f070179;
		public static final int upomp_bypay_utils_inputusernameinfo=0x7f07017a;
		public static final int upomp_bypay_utils_inputloginpsw=0x7f07017b;
		public static final int upomp_bypay_utils_inputloginpswinfo=0x7f07017c;
		public static final int upomp_bypay_utils_inputpswfail=0x7f07017d;
		public static final int upomp_bypay_utils_twopswfail=0x7f07017f;
		public static final int upomp_bypay_utils_inputenterpsw=0x7f07017e;
		public static final int upomp_bypay_utils_inputnewpsw=0x7f070181;
		public static final int upomp_bypay_utils_inputnewpswfail=0x7f070182;
		public static final int upomp_bypay_utils_twonewpswfail=0x7f070180;
		public static final int upomp_bypay_utils_inputenternewpsw=0x7f070183;
		public static final int upomp_bypay_utils_inputtel=0x7f070184;
		public static final int upomp_bypay_utils_inputtelfail=0x7f070185;
		public static final int upomp_bypay_utils_inputnewtel=0x7f070186;
		public static final int upomp_bypay_utils_inputnewtelfail=0x7f070187;
		public static final int upomp_bypay_utils_inputmac=0x7f070188;
		public static final int upomp_bypay_utils_inputmacfail=0x7f070189;
		public static final int upomp_bypay_utils_inputwebvalidcode=0x7f07018a;
		public static final int upomp_bypay_utils_inputwebvalidcodefail=0x7f07018b;
		public static final int upomp_bypay_utils_inputemail=0x7f07018c;
		public static final int upomp_bypay_utils_inputemailfail=0x7f07018d;
		public static final int upomp_bypay_utils_question=0x7f070190;
		public static final int upomp_bypay_utils_questionfail=0x7f070191;
		public static final int upomp_bypay_utils_myquestion=0x7f070192;
		public static final int upomp_bypay_utils_myquestionfail=0x7f070193;
		public static final int upomp_bypay_utils_questionresult=0x7f070194;
		public static final int upomp_bypay_utils_questionresultfail=0x7f070195;
		public static final int upomp_bypay_utils_cardid=0x7f070196;
		public static final int upomp_bypay_utils_cardidfail=0x7f070197;
		public static final int upomp_bypay_utils_cardpsw=0x7f070198;
		public static final int upomp_bypay_utils_cardpswfail=0x7f070199;
		public static final int upomp_bypay_utils_valuecardid=0x7f07019a;
		public static final int upomp_bypay_utils_valuecardidfail=0x7f07019b;
		public static final int upomp_bypay_utils_valuecardpsw=0x7f07019c;
		public static final int upomp_bypay_utils_valuecardpswfail=0x7f07019d;
		public static final int upomp_bypay_utils_cvn2=0x7f07019e;
		public static final int upomp_bypay_utils_cvn2fail=0x7f07019f;
		public static final int upomp_bypay_utils_cvn2_hint=0x7f0701a1;
		public static final int upomp_bypay_utils_cardpsw_hint=0x7f0701a0;
		public static final int upomp_bypay_utils_valuecardpsw_hint=0x7f0701a6;
		public static final int upomp_bypay_utils_inputpsw_hint=0x7f0701a5;
		public static final int upomp_bypay_utils_inputnewpsw_hint=0x7f0701a3;
		public static final int upomp_bypay_utils_inputenternewpsw_hint=0x7f0701a4;
		public static final int upomp_bypay_utils_inputenterpsw_hint=0x7f0701a7;
		public static final int upomp_bypay_utils_welcome=0x7f07018e;
		public static final int upomp_bypay_utils_welcomefail=0x7f07018f;
		public static final int upomp_bypay_editpassactivity_inputoldpsw_hint=0x7f0701a2;
		public static final int str_share_1=0x7f070095;
		public static final int str_share_2=0x7f070096;
		public static final int str_share_3=0x7f070097;
		public static final int str_share_4=0x7f070098;
		public static final int str_share_5=0x7f070099;
		public static final int str_share_6=0x7f07009a;
		public static final int str_share_7=0x7f07009b;
		public static final int str_share_8=0x7f07009c;
		public static final int str_share_9=0x7f07009d;
		public static final int str_share_10=0x7f07009e;
		public static final int str_share_11=0x7f07009f;
		public static final int str_share_12=0x7f0700a0;
		public static final int str_share_13=0x7f0700a1;
		public static final int str_share_14=0x7f0700a2;
		public static final int recharge_content=0x7f0700a4;
		public static final int zte_memory_full=0x7f0701b3;
		public static final int softwareDescription=0x7f0701b0;
		
	}
	public static final class style {
		
		public static final int audioRecording=0x7f0b0006;
		
		public static final int WccMyCommentRatingBar=0x7f0b0005;
		
		public static final int WccCommentsRatingBar=0x7f0b0004;
		
		public static final int WccCommodityRatingBar=0x7f0b0003;
		
		public static final int WccRatingBar=0x7f0b0002;
		
		public static final int Theme_Transparent=0x7f0b0001;
		
		public static final int perference_set_activity=0x7f0b0000;
		
		public static final int Transparent=0x7f0b0007;
		
		public static final int DialogNoTitleBar=0x7f0b0008;
		
		public static final int padding_l15_r15_t10_b10=0x7f0b0009;
		
		public static final int WccProgressDialog=0x7f0b000a;
	}
	public static final class xml {
		public static final int preferences=0x7f050000;
	}
	public static final class styleable {
		
		public static final int[] HelloGallery = { 0x0101004c };
		
		public static final int[] ImageTextView = { 0x01010098, 0x010100d4, 
				0x01010119, 0x0101014f };
		
		public static final int HelloGallery_android_galleryItemBackground = 0;
		
		public static final int ImageTextView_android_src = 2;
		
		public static final int ImageTextView_android_textColor = 0;
		
		public static final int ImageTextView_android_background = 1;
		
		public static final int ImageTextView_android_text = 3;
		
		public static final int[] AutoSplitTextView = { 0x01010095, 0x01010098, 0x01010217 };
		
		public static final int AutoSplitTextView_android_textSize = 0;
		
		public static final int AutoSplitTextView_android_textColor = 1;
		
		public static final int AutoSplitTextView_android_lineSpacingExtra = 2;
	}
}
